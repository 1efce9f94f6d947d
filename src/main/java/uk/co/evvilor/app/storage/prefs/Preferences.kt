/*
 * Keeps the app's settings and cached objects in two key-value stores: a private SharedPreferences
 * file named "dcg_preferences" for flags, strings and Gson JSON, and the injected
 * SecurePreferences store for the access token, customer, membership, terms and Base64 images.
 * Getters read a key with a fallback default and rebuild model objects from JSON through one
 * shared Gson. Setters go through addToPrefs or addToObscuredPrefs. Storing a customer or changing
 * the default membership also rewrites the partner logo derived from both. clear() empties both
 * stores, but when the welcome screen had been skipped it writes the welcome, update, push,
 * profile and consent values back.
 */
package uk.co.evvilor.app.storage.prefs

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.SelectableNameId
import uk.co.evvilor.app.model.Terms
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.login.LoginResponse
import uk.co.evvilor.app.model.membership.MembershipResponse
import uk.co.evvilor.app.ui.main.discover.filters.AvailabilityFilterData
import uk.co.evvilor.app.ui.main.discover.filters.OtherFilterData
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.imagefunction

/**
 * The context is used only to open the preferences file; the caller supplies the SecurePreferences
 * store, so the two stores can be kept and cleared apart.
 */
class Preferences(
    context: Context,
    private val obscuredSharedPreferences: SecurePreferences
) {
    /**
     * This is the main app settings sharedPreferences
     */
    private var preferences: SharedPreferences =
        context.getSharedPreferences("dcg_preferences", Context.MODE_PRIVATE)

    /**
     * One Gson instance does every object read and write, so each getter parses JSON with the same
     * field mapping its setter used to write it.
     */
    private val gson: Gson = Gson()

    /**
     * Private fun to add String values to obscured preferences
     */
    private fun addToObscuredPrefs(key: String, value: String) {
        obscuredSharedPreferences.edit().apply {
            // A literal "null" deletes the key instead of storing it. Gson's toJson(null) yields
            // "null", so storeCustomer(null) or storeMembershipResponse(null) removes the entry
            // and the matching getter then returns null.
            if (value == "null") {
                remove(key)
            } else {
                putString(key, value)
            }
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // read straight after this call in the same process already sees the new value.
            apply()
        }
    }

    /**
     * Private fun to add different types of Values to the standard preferences
     */
    private fun addToPrefs(key: String, value: Any) {
        // Only String and Boolean values are written; a value of any other type leads to an edit
        // that changes nothing. Unlike addToObscuredPrefs, there is no "null" check here, so that
        // text is stored as it is.
        preferences.edit().apply {
            if (value is String)  putString(key, value)
            else if (value is Boolean) putBoolean(key, value)
            apply()
        }
    }

    /**
     * Clears all stored data; if the welcome screen was skipped, the welcome,
     * push and consent settings are kept
     */
    fun clear() {
        // Every value to keep is read before the two clears below; once they run, each getter
        // would return its default instead, for example true for the push flags.
        val wasWelcomeShown = wasWelcomeScreenSkipped()
        val dBGlobal = getPushPreferenceAll()
        val dBRestaurant = getPushPreferenceRestaurant()
        val dBPlus = getPushPreferencePlus()
        val dBMembership = getPushPreferenceMembership()
        val ProfileCheckNotNow = getUserNotNow()
        val ProfileCheckOTNeolanePerssion = getOTNeolanePerssion()
        val ProfileCheckOTFirebaseMessagingPerssion = getOTFirebaseMessagingPerssion()
        preferences.edit().clear().apply()
        obscuredSharedPreferences.edit().clear().apply()
        // The saved values are written back only when the welcome screen was skipped; otherwise
        // every key stays absent. setUpdateInformed() marks the update notice as informed whatever
        // its earlier value was.
        if (wasWelcomeShown) {
            setWelcomeScreenSkipped()
            setUpdateInformed()
            setPushPreferenceAll(dBGlobal)
            setPushPreferenceRestaurant(dBRestaurant)
            setPushPreferencePlus(dBPlus)
            setPushPreferenceMembership(dBMembership)
            setUserNotNow(ProfileCheckNotNow)
            setOTNeolanePerssion(ProfileCheckOTNeolanePerssion)
            setOTFirebaseMessagingPerssion(ProfileCheckOTFirebaseMessagingPerssion)
        }
    }

    /**
     * Return the Users Access Token from SharedPreferences
     */
    fun getUsersToken() = obscuredSharedPreferences.getString("user_profile", null)

    /**
     * Store the Users Access Token from the login response
     */
    fun setUsersToken(loginResponse: LoginResponse) =
        addToObscuredPrefs("user_profile", loginResponse.customerAccessToken.toString())

    /**
     * To check Profile After relaunch Profile
     */
    fun getUserNotNow() = preferences.getString("User_Not_Now", "") ?: ""
    /**
     * The value is kept as text, and an absent key reads back as an empty string.
     */
    fun setUserNotNow(popupCount: String) = addToPrefs("User_Not_Now", popupCount)

    /**
     * To check if welcome screen was shown
     */
    fun wasWelcomeScreenSkipped() = preferences.getBoolean("welcome_screen_skipped", false)
    fun setWelcomeScreenSkipped() = addToPrefs("welcome_screen_skipped", true)

    /**
     * To check if update info screen was shown
     */
    fun wasUpdateInformed() = preferences.getBoolean("welcome_update_informed", false)
    fun setUpdateInformed() = addToPrefs("welcome_update_informed", true)

    /**
     * Get push preference all true or false
     */
    fun getPushPreferenceAll() = preferences.getBoolean("Push_Preference_ALL", true)
    /**
     * An absent key reads as true, so push categories count as enabled until the user turns one
     * off.
     */
    fun setPushPreferenceAll(booleanStatus: Boolean) =
        addToPrefs("Push_Preference_ALL", booleanStatus)

    /**
     * Get push preference Restaurant true or false
     */
    fun getPushPreferenceRestaurant() =
        preferences.getBoolean("Push_Preference_Restaurant", true)

    fun setPushPreferenceRestaurant(booleanStatus: Boolean) =
        addToPrefs("Push_Preference_Restaurant", booleanStatus)

    /**
     * Get push preference Plus true or false
     */
    fun getPushPreferencePlus() = preferences.getBoolean("Push_Preference_Plus", true)
    fun setPushPreferencePlus(booleanStatus: Boolean) =
        addToPrefs("Push_Preference_Plus", booleanStatus)

    /**
     * Get push preference Membership true or false
     */
    fun getPushPreferenceMembership() =
        preferences.getBoolean("Push_Preference_Membership", true)

    fun setPushPreferenceMembership(booleanStatus: Boolean) =
        addToPrefs("Push_Preference_Membership", booleanStatus)


    /**
     * Set Firbase Token Id in preferences
     */
    fun setFirebaseToken(tokenId: String) = addToPrefs("Firebase Token ID", tokenId)

    /**
     * Get Firbase Token Id from preferences
     */
    fun getFirebaseToken() = preferences.getString("Firebase Token ID", "") ?: ""

    /**
     * An empty string means no version has been stored yet.
     */
    fun getCookiesUpdateAppVersion() =preferences.getString("cookies_update_app_version", "") ?:""

    /**
     * Method to set cookie update app version.
     */
    fun setCookiesUpdateAppVersion(version: String) = addToPrefs("cookies_update_app_version", version)

    /**
     * To mark whether the user logged in from a restaurant page
     */
    fun setIsLoginFromRestaurant(booleanStatus: Boolean) =
        addToPrefs("login_from_restaurant", booleanStatus)

    /**
     * To check if user has logged in from a restaurant page
     */
    fun getIsLoginFromRestaurant() = preferences.getBoolean("login_from_restaurant", false)


    /* Methods to handle parsing and storage of objects */

    /**
     * To modify and access home configuration stored in preferences
     */
    fun getHomeConfiguration(): AppHomeConfiguration? =
        preferences.getString("Home_Configuration", null)?.let {
            // With no stored JSON the let block is skipped and the result is null; otherwise the
            // text is parsed into an AppHomeConfiguration.
            gson.fromJson(
                it,
                AppHomeConfiguration::class.java
            ) as AppHomeConfiguration
        }

    fun setHomeConfiguration(appHomeConfiguration: AppHomeConfiguration) =
        addToPrefs("Home_Configuration", gson.toJson(appHomeConfiguration))

    /**
     * To access home local tile images stored in obscured preferences
     */
    fun getHomeTileImage(index: Int): Bitmap? =
        obscuredSharedPreferences.getString(index.toString(), null)?.let { tileImageString ->
            if (tileImageString.isNotEmpty()) {
                // Tiles are keyed by their index as text, so tile 2 sits under "2" in the secure
                // store. An empty stored string gives null, just as an absent key does.
                imagefunction.decodeBase64(tileImageString)
            } else null
        }

    /**
     * The bitmap is held as a Base64 string, because the secure store is read and written here
     * only through strings.
     */
    fun setHomeTileImage(index: Int, bitmap: Bitmap) =
        addToObscuredPrefs(index.toString(), imagefunction.encodeTobase64(bitmap))

    /**
     * To access and modify user Customer Object from preferences
     */
    fun getCustomer(): Customer? =
        obscuredSharedPreferences.getString("customer_object", null)?.let {
            // Returns null when no customer is stored, including after storeCustomer(null) removed
            // the key.
            gson.fromJson(
                it,
                Customer::class.java
            ) as Customer
        }

    fun storeCustomer(customer: Customer?) {
        // The customer is saved first and the partner logo is then recomputed from this customer
        // and the stored default membership, so the logo follows the customer.
        addToObscuredPrefs("customer_object", gson.toJson(customer))
        setPartnerLogo(customer)
    }

    /**
     * Null until setCurrentRestaurant() has run: with the key absent, fromJson gets null.
     */
    fun getCurrentRestaurant(): Restaurant? =
        gson.fromJson(
            preferences.getString("selected_restaurant", null),
            Restaurant::class.java
        )

    /**
     * The restaurant is held as JSON in the plain preferences file, not in the secure store.
     */
    fun setCurrentRestaurant(restaurant: Restaurant) =
        addToPrefs("selected_restaurant", gson.toJson(restaurant))

    /// Preference to hold Partner Logo
    fun getpartnetlogo(): Bitmap? =
        obscuredSharedPreferences.getString("partner_logo", null)?.let { partnerLogoString ->
            if (partnerLogoString.isNotEmpty()) {
                imagefunction.decodeBase64(partnerLogoString)
            } else null
        }

    /**
     * The text "null" makes addToObscuredPrefs remove the key, so getpartnetlogo() returns null
     * until a new logo is stored.
     */
    private fun clearPartnerLogo() = addToObscuredPrefs("partner_logo", "null")
    private fun setPartnerLogo(customer: Customer?) {
        // A commonfunction helper picks a membership index from the customer and the stored
        // default membership, and a second helper gets the image for it. Whatever the default
        // holds at this moment decides which logo is kept.
        val imgbase = commonfunction.getImagefromCustomerMembership(
            customer,
            commonfunction.getDefaultMembershipIndex(
                customer,
                getDefaultMembershup()
            )
        )
        // When no image is found, "null" is passed and the old logo key is removed instead of
        // being left stale.
        addToObscuredPrefs(
            "partner_logo",
            if (imgbase != null) imagefunction.encodeTobase64(imgbase) else "null"
        )
    }

    /**
     * Marketing opt-in defaults to false, while the consent flags below default to true.
     */
    fun getMarketingOptinStatus() = preferences.getBoolean("marketing_opt_in", false)
    fun setMarketingOptinStatus(booleanStatus: Boolean) =
        addToPrefs("marketing_opt_in", booleanStatus)

    /**
     * Reads true when the key is absent. clear() carries this value over, like the Firebase
     * messaging flag, when the welcome screen was skipped.
     */
    fun getOTNeolanePerssion() = preferences.getBoolean("ONETRUST_NEOLANE_PERMISSION", true)
    fun setOTNeolanePerssion(booleanStatus: Boolean) =
        addToPrefs("ONETRUST_NEOLANE_PERMISSION", booleanStatus)

    fun getOTFirebaseMessagingPerssion() =
        preferences.getBoolean("ONETRUST_FIREBASEMESSAGING_PERMISSION", true)

    fun setOTFirebaseMessagingPerssion(booleanStatus: Boolean) =
        addToPrefs("ONETRUST_FIREBASEMESSAGING_PERMISSION", booleanStatus)

    /**
     * To get and set user membership response
     */
    fun getMembershipResponse(): MembershipResponse? =
        obscuredSharedPreferences.getString("Membership_Response", null)?.let {
            gson.fromJson(
                it,
                MembershipResponse::class.java
            ) as MembershipResponse
        }

    /**
     * A null response is serialised as "null" and so removes the stored entry.
     */
    fun storeMembershipResponse(response: MembershipResponse?) =
        addToObscuredPrefs("Membership_Response", gson.toJson(response))

    /**
     * This key is separate from "Default Membership", which drives the partner logo.
     */
    fun getMembershipNumber() = preferences.getString("Membership number", "") ?: ""
    fun setMembershipNumber(membershipNumber: String) = addToPrefs("Membership number", membershipNumber)

    /**
     * To get and set location question dismissed status
     */
    fun isLocationQuestionDismissed() =
        preferences.getBoolean("location_question_dismissed", false)

    fun setLocationQuestionDismissed(dismissed: Boolean) =
        addToPrefs("location_question_dismissed", dismissed)

    /**
     * for storing selected search string for location (auto complete)
     */
    fun getLocationSearchString() =
        preferences.getString("Location_Search_Result", "") ?: ""

    fun setLocationSearchString(searchString: String) =
        addToPrefs("Location_Search_Result", searchString)


    /**
     * for storing selected search string
     */

    fun getSearchString() = preferences.getString("Search Result", "") ?: ""

    fun setSearchString(searchString: String) =
        addToPrefs("Search Result", searchString)

    /**
     * for storing selected search type
     */
    fun getSearchType() = preferences.getString("Search Type", "") ?: "Location"
    fun setSearchType(searchString: String) =
        addToPrefs("Search Type", searchString)

    /**
     * for storing search type page
     */
    fun getSearchType_Page() = preferences.getString("Search Type Page", "") ?: "Location"
    fun setSearchType_Page(searchString: String) =
        addToPrefs("Search Type Page", searchString)

    /**
     * For storing saving type, BUSINESS by default
     */
    fun getSavingType() = preferences.getString("SAVING_TYPE", "BUSINESS") ?: "BUSINESS"
    /**
     * An absent key reads as "BUSINESS", and the elvis fallback gives the same value.
     */
    fun setSavingType(savingType: String) =
        addToPrefs("SAVING_TYPE", savingType)


    /**
     * TO get and set search filters
     */
    fun getAvailabilityFilterData(): AvailabilityFilterData.Bean? =
        preferences.getString("availability_filter_data", null)?.let {
            // Returns null when no availability filter is stored; otherwise it is rebuilt from
            // JSON.
            gson.fromJson(
                it,
                AvailabilityFilterData.Bean::class.java
            ) as AvailabilityFilterData.Bean
        }

    fun setAvailabilityFilterData(bean: AvailabilityFilterData.Bean) =
        addToPrefs("availability_filter_data", gson.toJson(bean))

    fun getOtherFilterData(): OtherFilterData.Bean? =
        preferences.getString("other_filter_data", null)?.let {
            gson.fromJson(
                it,
                OtherFilterData.Bean::class.java
            ) as OtherFilterData.Bean
        }

    fun setOtherFilterData(bean: OtherFilterData.Bean) =
        addToPrefs("other_filter_data", gson.toJson(bean))

    fun getCuisinesFilterData(): List<SelectableNameId>? =
        preferences.getString("acuisines_filter_data", null)?.let {
            // The anonymous TypeToken subclass keeps the List<SelectableNameId> type argument,
            // which a plain Class object cannot carry, so Gson builds SelectableNameId items
            // instead of generic maps.
            val type = object : TypeToken<List<SelectableNameId>>() {

            }.type
            gson.fromJson(it, type)
        }

    /**
     * The list is stored as a JSON array under the same key that getCuisinesFilterData() reads.
     */
    fun setCuisinesFilterData(list: List<SelectableNameId>) =
        addToPrefs("acuisines_filter_data", gson.toJson(list))


    fun getFlexibleUpdateShown() =
        preferences.getString("Flexible_Update_Version", "") ?: ""

    fun setFlexibleUpdateShown(version: String) =
        addToPrefs("Flexible_Update_Version", version)

    /**
     * Reads the same "Default Membership" key as getDefaultMembership(), so the two always return
     * the same value.
     */
    fun getDefaultMembershup() =
        preferences.getString("Default Membership", "") ?: ""

    /**
     * The number is stored before the logo is rebuilt, because setPartnerLogo() reads the default
     * back through getDefaultMembershup() and must see the new value.
     */
    fun setDefaultMembershup(membershipNumber: String, customer: Customer?) {
        addToPrefs("Default Membership", membershipNumber)
        // The old logo is removed first; setPartnerLogo() then writes a new one or removes the key
        // again when no image is found.
        clearPartnerLogo()
        setPartnerLogo(customer)
    }

    /**
     * Same key and default as getDefaultMembershup().
     */
    fun getDefaultMembership() =
        preferences.getString("Default Membership", "") ?: ""

    /**
     * Terms are serialised to JSON and kept in the secure store.
     */
    fun setFreeSignupTermResponse(terms: Terms) =
        addToObscuredPrefs("FREE_SIGNUP_TERM_RESPONSE", gson.toJson(terms))


    /**
     * Returns null when no terms have been stored or the secure store was cleared.
     */
    fun getFreeSignupTermResponse(): Terms? =
        obscuredSharedPreferences.getString("FREE_SIGNUP_TERM_RESPONSE", null)?.let {
            gson.fromJson(
                it,
                Terms::class.java
            ) as Terms
        }


    // The property forms in which the app's Kotlin code reads and writes the values above; their
    // JVM names differ from the functions' so that both forms stand.
    val usersToken: String? @JvmName("usersTokenProperty") get() = getUsersToken()
    /**
     * Each property only calls its named getter, so the property and function forms always read
     * the same key and default.
     */
    val customer: Customer? @JvmName("customerProperty") get() = getCustomer()
    val homeConfiguration: AppHomeConfiguration? @JvmName("homeConfigurationProperty") get() = getHomeConfiguration()
    val defaultMembershup: String @JvmName("defaultMembershupProperty") get() = getDefaultMembershup()
    val defaultMembership: String @JvmName("defaultMembershipProperty") get() = getDefaultMembership()
    val pushPreferenceAll: Boolean @JvmName("pushPreferenceAllProperty") get() = getPushPreferenceAll()
    val pushPreferenceRestaurant: Boolean @JvmName("pushPreferenceRestaurantProperty") get() = getPushPreferenceRestaurant()
    val pushPreferencePlus: Boolean @JvmName("pushPreferencePlusProperty") get() = getPushPreferencePlus()
    val pushPreferenceMembership: Boolean @JvmName("pushPreferenceMembershipProperty") get() = getPushPreferenceMembership()
    /**
     * The var properties below send both get and set through the named functions, so writes still
     * go through addToPrefs.
     */
    var flexibleUpdateShown: String
        @JvmName("flexibleUpdateShownProperty") get() = getFlexibleUpdateShown()
        @JvmName("flexibleUpdateShownProperty") set(value) = setFlexibleUpdateShown(value)
    var locationQuestionDismissed: Boolean
        @JvmName("locationQuestionDismissedProperty") get() = isLocationQuestionDismissed()
        @JvmName("locationQuestionDismissedProperty") set(value) = setLocationQuestionDismissed(value)
    var membershipNumber: String
        @JvmName("membershipNumberProperty") get() = getMembershipNumber()
        @JvmName("membershipNumberProperty") set(value) = setMembershipNumber(value)
    var searchString: String
        @JvmName("searchStringProperty") get() = getSearchString()
        @JvmName("searchStringProperty") set(value) = setSearchString(value)
    var locationSearchString: String
        @JvmName("locationSearchStringProperty") get() = getLocationSearchString()
        @JvmName("locationSearchStringProperty") set(value) = setLocationSearchString(value)
    var searchType: String
        @JvmName("searchTypeProperty") get() = getSearchType()
        @JvmName("searchTypeProperty") set(value) = setSearchType(value)
    var searchType_Page: String
        @JvmName("searchTypePageProperty") get() = getSearchType_Page()
        @JvmName("searchTypePageProperty") set(value) = setSearchType_Page(value)
    var currentRestaurant: Restaurant?
        @JvmName("currentRestaurantProperty") get() = getCurrentRestaurant()
        /**
         * value!! throws NullPointerException when null is assigned, since setCurrentRestaurant()
         * takes only a non-null Restaurant; the property cannot be used to remove the stored
         * restaurant.
         */
        @JvmName("currentRestaurantProperty") set(value) = setCurrentRestaurant(value!!)
    var availabilityFilterData: AvailabilityFilterData.Bean?
        @JvmName("availabilityFilterDataProperty") get() = getAvailabilityFilterData()
        /**
         * Assigning null here also throws, because setAvailabilityFilterData() needs a non-null
         * Bean.
         */
        @JvmName("availabilityFilterDataProperty") set(value) = setAvailabilityFilterData(value!!)
}
