/*
 * Defines the app's analytics vocabulary: dotted "app." key strings, fixed value strings and
 * screen names, all as vals on the outer companion so callers read them without an instance. The
 * nested Value companion holds mutable, process-wide current values (user, login state, signup
 * type, site section, category, previous screen) that screens assign and read back when filling
 * events. Its defaults come from the outer constants, so loggedInStatus starts as "Logged Out" and
 * previousScreen as "None". Nothing synchronizes access to these vars.
 */
package uk.co.evvilor.app

/**
 * Analytics Key Names
 */


class AnalyticsKeys {

    /**
     * Holds the current analytics state, which every caller shares through one companion, so a
     * value set on one screen is what the next screen reads until it is assigned again.
     */
    class Value {
        companion object {
            /**
             * Starts empty until a screen assigns it.
             */
            var userId: String = ""
            var loggedInStatus: String = loginStateLogggedout
            var signupType : String = ""
            var siteSection : String = ""
            var siteSectionPrev : String = ""
            /**
             * Holds the flag as the string "false" or "true" rather than a Boolean. Unlike the
             * outer footerClick, which is the key "app.footer.click", this holds the value.
             */
            var footerClick : String = falseAndNo
            var categoryType: String = siteCategoryWelcome
            /**
             * Shadows the outer previousScreen key ("app.screen.prev") inside this companion, so
             * within Value the name means this stored screen, which starts as "None".
             */
            var previousScreen: String = none

            // The setter forms in which the screens assign the values above.
            @JvmName("assignUserId") fun setUserId(value: String) { userId = value }
            @JvmName("assignLoggedInStatus") fun setLoggedInStatus(value: String) { loggedInStatus = value }
            @JvmName("assignSignupType") fun setSignupType(value: String) { signupType = value }
        }
    }
    /**
     * Plain vals, not const, so Java callers reach them through Companion getters rather than as
     * static fields.
     */
    companion object {

        // Environment ID
        val launchID = "YOUR_LAUNCH_ENVIRONMENT_ID"

        // Screen parameter keys
        val screenName = "app.screen.name"
        val previousScreen = "app.screen.prev"
        val screenTitle = "app.page.title"
        val screenState = "app.screen.state"
        val currentScreen = "app.screen.screen"
        val siteCategoryKey = "app.site.category"
        val siteSectionKey = "app.site.section"
        val sitePageTypeKey = "app.page.type"
        val sitePageCategoryKey = "app.page.category"
        val membershipKey = "app.user.id"
        val loggedInStatusKey = "app.login.status"
        val deviceKey = "app.device"


        // Event variables
        val restaurantIDKey = "app.rest.id"
        val restaurantCuisinesKey = "app.rest.cuisine"
        val restaurantSearchTermKey = "app.search.term"
        val searchResultNumberKey = "app.search.number"
        val openCuisine = "app.search.opencuisine"
        val searchCity = "app.search.city"
        val openDays = "app.search.opendays"
        val searchDeal = "app.search.deals"
        val formFieldKey = "app.form.field"
        val errorDescriptionKey = "app.error.description"
        val formErrorKey = "app.form.error"
        val menuClickKey = "app.menu.click"
        val menuItemKey = "app.menu.item"
        val urlPathKey = "app.urlpath"
        val previousUrlPathKey = "app.previous.urlpath"
        val filterCategoryKey = "app.filter.category"
        val filterOptionKey = "app.filter.options"
        val locErrorDescKey = "app.location.description"
        val locSkippedKey = "app.skipped.click"
        val locationClickKey = "app.location.click"
        val appSignupTypeKey = "app.signup.type"
        val eventCardView = "app.card.view.error"
        val eventcardErrorReasonKey = "app.card.error.reason"
        val eventSearch = "app.event.search"
        val eventLoginKey = "app.event.login"
        val eventLogoutKey = "app.event.logout"
        val searchAgainKey = "app.search.again"
        val noSearchResultKey = "app.event.nosearchresults"
        val megaMenuClickKey = "app.event.megamenu"
        val footerClickKey = "app.event.footer"
        val regisStart = "app.register.start"
        val startRegistration = "app.start.registration"
        val useCardTouchEvent = "app.event.usecard"
        val useCardClick = "app.usecard.click"

        /**
         * Boolean-like values are kept as strings, so event maps carry "true" and "false" as text.
         */
        val trueAndYes = "true"
        val falseAndNo = "false"
        val none = "None"
        val screenStateLoaded = "Loaded"
        val activityName = "activityName"
        val loginStateLogggedout = "Logged Out"
        val loginStateLogggedin = "Logged In"
        val deviceOS = "Android"
        val membershipValidation = "membership validation"
        val login = "login"
        val password = "password"
        val forgotPassword = "forgot password"
        val locAllowed = "allowed"
        val locDenied = "denied"
        val locSkipped = "skipped"
        val siteCategoryAccount = "Account"
        val siteCategoryDiscover = "Discover"
        val siteCategoryPlus = "Plus"
        val siteCategoryWelcome = "Welcome"
        val siteCategoryViewSaving = "ViewSaving"
        val footerClick = "app.footer.click"

        // Screen name
        val addCardScreen = "AddCardScreen"
        val discoverDetailsScreen = "DiscoverDetailsScreen"
        val forgottenPswScreen = "ForgottenPswScreen"
        val loginScreen = "LoginScreen"

        val mainScreen = "MainScreen"
        val membershipScreen = "MembershipScreen"
        val searchScreen = "SearchScreen"
        val signupScreen = "SignupScreen"
        val useCardScreen = "UseCardScreen"
        val webViewScreen = "WebViewScreen"
        val webScreen = "WebScreen"
        val welcomeScreen = "WelcomeScreen"
        val welcomeLocationScreen = "WelcomeLocationScreen"
        val splashScreen = "SplashScreen"
        val locationScreen = "LocationScreen"
        val accountScreen = "AccountScreen"
        val discoverScreen = "DiscoverScreen"
        val plusScreen = "PlusScreen"
        val plusMemberScreen = "PlusMemberScreen"
        val plusNoMemberScreen = "PlusNoMemberScreen"
        val plusNoLoggedScreen = "PlusNoLoggedScreen"
        /**
         * The capitalised names are used exactly as declared.
         */
        val FilterScreen = "FilterScreen"
        val OtherFilterScreen = "OtherFilterScreen"
        val onboardingScreen = "OnboardingScreen"
        val forgotPasswordScreen = "ForgotPasswordScreen"
        /**
         * Differs from discoverDetailsScreen only in case, and forgotPasswordScreen is separate
         * from forgottenPswScreen; each pair gives two distinct strings, so matching on one never
         * matches the other.
         */
        val discoverdetailsScreen = "discoverdetailsScreen"
        val recordSavingScreen = "RecordSavingScreen"

        // The getter form in which the details screen reads restaurantIDKey.
        @JvmName("readRestaurantIDKey") fun getRestaurantIDKey() = restaurantIDKey


    }
}
