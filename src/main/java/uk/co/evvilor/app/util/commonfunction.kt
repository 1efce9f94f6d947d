/*
 * Holds app-wide mutable state and helper routines in one companion object: flags and counters
 * that screens set and read, a Preferences reference, and functions that derive membership,
 * permission, display and analytics values from the stored customer. Most membership helpers read
 * the customer's memberships list and pick a default entry through getDefaultMembershipIndex,
 * which compares expiry dates against removeTimefromDate(Date()), the start of the current day.
 * Some functions read EvviLorApp.preferences while others read the preferences field here, which
 * getMembershipPermission assigns; until that field is set, getUserToken, signoutFromApp and the
 * flexible-update accessors skip their work or return "". Assigning context also reads manifest
 * metadata into adobeIntegrationKey.
 */
package uk.co.evvilor.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.webkit.CookieManager
import androidx.lifecycle.MutableLiveData
import timber.log.Timber
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.algolia.Permissions
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.model.UserTypes
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.hashids.Hashids

class commonfunction {
    companion object {
        /**
         * The setter reads the manifest key before storing the value, so a null argument throws at
         * the !! and leaves the field unchanged.
         */
        var context: Context? = null
            set(value) {
                adobeIntegrationKey = getMetadata(
                    value!!,
                    "adobe_integration_key"
                )
                field = value
            }
        /**
         * Distinct from EvviLorApp.preferences; it stays null until getMembershipPermission or a
         * direct assignment fills it, and the ?.-guarded users below quietly do nothing until
         * then.
         */
        var preferences: Preferences? = null
        var adobeIntegrationKey = ""
        var accountScreenName = ""
        var isRememberMe = true
        var isRestaurantFavouriteSelected = false
        var isBannerFromSplash = true
        var isLoginFromUser = false
        var isLoadUrl = false
        var intHomeTilesCount = 0
        /**
         * Starts at -1, so getCarouselItem returns -500 until a real count is assigned.
         */
        var intCarouselTilesCount = -1
        var isScreen16_9 = false
        var isAppLaunchEventSend = false

        /**
         * Holds no value until setLocationEnabled is first called, so observers see nothing before
         * that.
         */
        private val isLocationEnabled = MutableLiveData<Boolean>()
        fun isLocationEnabled(): MutableLiveData<Boolean> {
            return isLocationEnabled
        }
        fun setLocationEnabled(item : Boolean){
            // LiveData's setValue must run on the main thread; callers on other threads have to
            // switch first.
            isLocationEnabled().value = item
        }

        /**
         * True only with a non-empty token and a stored customer that has zero memberships;
         * without a token the result is false whatever the customer holds.
         */
        fun isUpgradeRequire(): Boolean {
            val usersToken = EvviLorApp.preferences!!.usersToken
            if (usersToken != null && usersToken.isNotEmpty()) {
                val customer = EvviLorApp.preferences!!.customer
                return customer != null && customer.memberships.isEmpty()
            }
            return false
        }

        fun getCarouselItem(): Int {
            // Integer arithmetic: a count of 5 gives 5 * 1000 / 2 = 2500, and a count of 3 gives
            // 1500.
            return intCarouselTilesCount * 1000 / 2
        }

        /**
         * Returns 0 for a null customer, an empty list, an empty number or no match. The loop does
         * not break, so the last matching entry decides; a match at i yields i unless the first
         * entry's expiry is before today's midnight, which yields 0. A null expiryDate on the
         * first entry throws.
         */
        fun getDefaultMembershipIndex(customer: Customer?, defaultMembershipNumber: String): Int {
            var membershipIndex = 0
            if (customer != null) {
                val membershipList: ArrayList<Membership>? = customer.memberships
                if (membershipList != null && !membershipList.isEmpty() && defaultMembershipNumber.isNotEmpty()) {
                    for (i in 0..(membershipList.size - 1)) {
                        if (membershipList[i].number == defaultMembershipNumber) {
                            // Example: default is the second entry; if the first entry expired
                            // yesterday the result is 0, and if it expires tomorrow the result is
                            // 1.
                            membershipIndex = if (membershipList[0].expiryDate!! < removeTimefromDate(Date())) {
                                0
                            } else {
                                i
                            }
                        }
                    }
                }
            }
            return membershipIndex
        }

        /**
         * Both branches of the condition below require business.available, so the result is true
         * exactly when the default membership's business usage is available; any exception gives
         * false.
         */
        fun isEBUserLoggedIn(preferences: Preferences): Boolean {
            try {
                val customer = preferences.customer
                if (customer != null) {
                    val membershipList: ArrayList<Membership> = customer.memberships
                    val membershipIndex =
                        getDefaultMembershipIndex(customer, preferences.defaultMembership)
                    // With an empty memberships list, index 0 throws here and the catch below
                    // turns that into false.
                    val defaultMembership = membershipList[membershipIndex]
                    if (defaultMembership.usageTypes != null) {
                        if ((defaultMembership.usageTypes.personal.available && defaultMembership.usageTypes.business.available) ||
                            (!defaultMembership.usageTypes.personal.available && defaultMembership.usageTypes.business.available)
                        ) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * Returns "" when the package is not found, the application has no metadata bundle, or the
         * key is absent.
         */
        fun getMetadata(context: Context, name: String): String {
            try {
                val ai = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                val value = ai.metaData
                if (value != null) {
                    return value.getString(name) ?: ""
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // not in the manifest, fall through to an empty string
            }
            return ""
        }

        // Resolves a host on a worker thread to tell whether the network is reachable.
        fun InternetCheck(): Boolean {
            // The lookup runs on its own thread because Android rejects network calls on the main
            // thread, yet join() still makes the caller wait until the lookup ends.
            val r: Runnable = isInternetActive()
            val lookupThread = Thread(r)
            lookupThread.start()
            lookupThread.join()
            // r is typed as Runnable, so the cast is needed to reach isActive().
            return (r as isInternetActive).isActive()
        }

        class isInternetActive : Runnable {
            /**
             * Volatile so the caller sees the flag the lookup thread wrote; join() in
             * InternetCheck also orders the two.
             */
            @Volatile
            private var activeFlag = false
            fun isActive(): Boolean {
                return activeFlag
            }

            override fun run() {
                try {
                    val ipAddr: InetAddress = InetAddress.getByName("google.com")
                    if (!ipAddr.equals("")) {
                        activeFlag = true
                    }
                } catch (e: Exception) {
                    // Any lookup failure, such as an unresolved host, leaves the result false.
                    activeFlag = false
                }
            }
        }

        /**
         * Uses the device's default time zone; a time of 14:35:10.250 becomes 00:00:00.000 on the
         * same day.
         */
        fun removeTimefromDate(date:Date):Date{
            val calendar = Calendar.getInstance()
            calendar.time = date

            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

        /**
         * Chooses and saves the default membership number and returns true only when it fell back
         * to the first membership because no default was stored or the stored one was not usable.
         * A matching, unexpired entry is kept without saving; no customer or no memberships saves
         * "" and returns false.
         */
        fun storeDefaultMembershipNumber(
            preferences: Preferences,
            oldDefaultMembership: String = ""
        ): Boolean {
            val customer = preferences.customer
            var defaultMembershipNumber = ""
            var isDefaultMembershipChange = false
            if (customer!= null && customer.memberships.isNotEmpty()) {
                if (preferences.defaultMembershup != null && preferences.defaultMembershup!!.isNotEmpty()) {
                    //Fetch from users membership number.
                    for (i in 0..(customer.memberships.size - 1)) {
                        if (customer.memberships[i].number == preferences.defaultMembershup) {
                            // An expired match at index 0 saves the first number and stops; an
                            // expired match at any later index leaves the number empty so the
                            // fallback below applies.
                            if (customer.memberships[i].expiryDate!!.before(removeTimefromDate(Date()))) {
                                if (i == 0) {
                                    defaultMembershipNumber = customer.memberships[0].number
                                    preferences.setDefaultMembershup(defaultMembershipNumber,preferences.customer)
                                    break
                                }
                            } else {
                                defaultMembershipNumber = customer.memberships[i].number
                            }
                        }
                    }
                    // Reached with an empty number when nothing matched or the match expired at a
                    // later index; this path saves the first membership and reports a change.
                    if (defaultMembershipNumber == null || defaultMembershipNumber.isEmpty()) {
                        defaultMembershipNumber = customer.memberships[0].number
                        preferences.setDefaultMembershup(defaultMembershipNumber,preferences.customer)
                        isDefaultMembershipChange = true
                    }
                } else {
                    defaultMembershipNumber = customer.memberships[0].number
                    preferences.setDefaultMembershup(defaultMembershipNumber,preferences.customer)
                    isDefaultMembershipChange = true
                }
            } else {
                preferences.setDefaultMembershup("",preferences.customer)
            }
            // oldDefaultMembership defaults to "", so with that default any non-empty result
            // triggers the refresh, while an empty result does not.
            if (oldDefaultMembership != defaultMembershipNumber) {
                //Update firebase token
                FirebaseFunctions.getFirebaseInstanceID(preferences, userEmailAddress())
            }
            return isDefaultMembershipChange
        }

        /**
         * Also stores the argument in the companion's preferences field. No token gives
         * notLoggedIn, a token with no memberships gives gs, and otherwise the default
         * membership's channel decides; a channel matching none of the three leaves notLoggedIn.
         */
        fun getMembershipPermission(preferences: Preferences): Permissions {
            this.preferences = preferences
            var permissionStatus = Permissions.notLoggedIn
            if (preferences.usersToken != null&&preferences.usersToken!!.isNotEmpty()) {
                val customer = preferences.customer
                val membershipList = customer?.memberships
                if (membershipList != null && !membershipList.isEmpty()) {
                    val membershipIndex = if (preferences.defaultMembershup != null&&preferences.defaultMembershup!!.isNotEmpty())
                        getDefaultMembershipIndex(customer,preferences.defaultMembershup)
                    else
                        0
                    val defaultMembership = membershipList[membershipIndex]
                    if (defaultMembership.channel == UserTypes.B2B.userType) {
                        permissionStatus = Permissions.B2B
                    } else if (defaultMembership.channel == UserTypes.B2C.userType) {
                        // The inner test repeats the outer one, so the result is gsPlus exactly
                        // when benefitsAccess is true and gs otherwise.
                        if (defaultMembership.benefitsAccess) {
                            permissionStatus = if (defaultMembership.benefitsAccess) {
                                Permissions.gsPlus
                            } else {
                                Permissions.gs
                            }
                        } else {
                            permissionStatus = Permissions.gs
                        }
                    } else if (defaultMembership.channel == UserTypes.EB.userType) {
                        permissionStatus = Permissions.EB
                    }
                } else {
                    permissionStatus = Permissions.gs
                }
            } else {
                permissionStatus = Permissions.notLoggedIn
            }
            return permissionStatus
        }

        fun signoutFromApp() {
            // Cookie removal completes asynchronously and its result is ignored; the stored
            // preferences are cleared only if the field has been set.
            CookieManager.getInstance().removeAllCookies { success: Boolean? -> }
            preferences?.clear()
            isLoginFromUser = true
        }

        fun getUserToken(): String {
            val usersToken= preferences?.usersToken
            return if (usersToken==null||usersToken.isEmpty()) ""
            else usersToken
        }

        /**
         * The loop keeps going after a match, so the last entry with the same clientName decides;
         * no configuration, no restriction list or no match gives false.
         */
        fun checkAppHomeRestriction(partnerName: String, preferences: Preferences): Boolean {
            var isRestrict = false
            preferences.homeConfiguration?.app_restriction?.let { listAppRestriction->
                for (item in listAppRestriction) {
                    if(item.clientName == partnerName)
                    {
                        isRestrict = item.enableRestriction
                    }
                }
            }

            return isRestrict
        }

        /** The stored customer's id, or "" when no customer is stored. */
        fun getCustomerID(preferences: Preferences): String = preferences.customer?.id ?: ""

        fun getCustomerName(): String {
            // Throws if EvviLorApp.preferences is null; a stored customer with a null first name
            // yields "".
            val customer = EvviLorApp.preferences!!.customer
            if (customer != null) {
                val firstName = customer.firstName ?: ""
                return firstName.capitalize()
            }
            return "Guest User".capitalize()
        }

        @Throws(ParseException::class)
        fun modifyDateLayout(inputDate: String): String {
            val date = inputDate.split("T")[0]
            var parsed: Date? = null
            var outputDate: String? = ""
            val df_input = SimpleDateFormat("yyyy-MM-dd")
            val df_output = SimpleDateFormat("EEEE, MMM dd, yyyy")
            parsed = df_input.parse(date)
            outputDate = df_output.format(parsed)
            return outputDate
        }

        /**
         * Minutes until lockUntil, truncated, plus one, then clamped to 1..30. Example: 90 seconds
         * left gives 1 + 1 = 2, "2 minutes"; 30 seconds past gives 0 + 1 = 1, "1 minute"; 45
         * minutes left gives 46, shown as "30 minutes".
         */
        fun getTimeDifference(lockUntil:Date):String{
            var lockTime = 0L
            val timeDiff =
                try {
                    val diff = lockUntil.time - Date().time
                    TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS) + 1
                } catch (e:Exception) {
                    0L
                }
            lockTime = if(timeDiff > 30) 30 else if(timeDiff<=0) 1 else timeDiff
            return when {
                lockTime <= 1 -> "1 minute"
                else -> "$lockTime minutes"
            }
        }

        /**
         * membershipIndex must be within the list or the lookup throws; a null customer, empty
         * list or empty image address returns null.
         */
        fun getImagefromCustomerMembership(customer: Customer?, membershipIndex: Int): Bitmap? {
            var bitmap: Bitmap? = null
            val membershipList = customer?.memberships
            if (membershipList != null && !membershipList.isEmpty()) {
                val partnerImage = membershipList[membershipIndex].partnerImage
                partnerImage?.let {
                    if(!it.isNullOrEmpty())
                        bitmap = imagefunction.downloadimagefromURL(it)
                }

            }
            return bitmap
        }

        /**
         * The customer's email is returned only when logged in with a stored customer; otherwise a
         * fixed guest address is returned.
         */
        fun userEmailAddress(): String {
            val usersToken = EvviLorApp.preferences!!.usersToken
            if (usersToken != null && !usersToken.isEmpty()) {
                val customer = EvviLorApp.preferences!!.customer
                if (customer != null) {
                    return customer.email
                }
            }
            return "guestuser@mail.example"
        }

        val formattedTime: String
            get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(Date(System.currentTimeMillis())).toString()

        /**
         * Does nothing while the companion's preferences field is null.
         */
        fun setFlexibleUpdateShown(version: String){
            preferences?.let {
                it.flexibleUpdateShown=version
            }
        }

        /**
         * Returns "" both when preferences is unset and when no version is stored.
         */
        fun getFlexibleUpdateShown() : String {
            preferences?.let {
                return it.flexibleUpdateShown ?: ""
            }
            return ""
        }


        /**
         * Empty input throws before parsing; Location.convert also throws for text it cannot read,
         * and the location is built with an empty provider name.
         */
        fun createMockLocation(latitudeString: String, longitudeString: String): Location {
            if (longitudeString.isEmpty() || latitudeString.isEmpty())
                throw IllegalArgumentException()
            val longitude = Location.convert(longitudeString)
            val latitude = Location.convert(latitudeString)
            val mockLocation = Location("")
            mockLocation.latitude = latitude
            mockLocation.longitude = longitude
            return mockLocation
        }

        fun generateHasKey(objectID: String): String {
            // objectID must hold a whole number, since toLong throws NumberFormatException
            // otherwise; the encoded value is prefixed with "TC".
            return "TC" + Hashids("HASHIDS_SALT_PLACEHOLDER").encode(objectID.toLong())
        }

        /**
         * Each membership with a partner name overwrites the result, so the last named membership
         * decides; any exception leaves false.
         */
        fun isRestrictedUser(preferences: Preferences): Boolean {
            var isRestricted = false
            try {
                val customer = preferences.customer
                if (customer != null) {
                    for (item in customer.memberships) {
                        if (!(item.partnerName == null || item.partnerName.isEmpty())) {
                            isRestricted = checkAppHomeRestriction(item.partnerName, preferences)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return isRestricted
        }

        fun getTileMainText(preferences: Preferences, index: Int): String {
            val homeConfiguration = preferences.homeConfiguration
            return if (homeConfiguration != null) {
                // With a configuration present, a null link list, an index out of range or a null
                // main text throws; only a missing configuration yields "".
                homeConfiguration.homeScreenLinks?.get(index)!!.mainText!!
            } else {
                ""
            }
        }

        /**
         * Builds the profile attributes sent with each call; if EvviLorApp.preferences is null, or
         * a token exists with no stored customer, the exception is logged and whatever entries
         * were added so far are returned.
         */
        fun getAdditionalParameterForACS(): HashMap<String, Any?> {
            val mapConfig: HashMap<String, Any?> = HashMap()
            try {
                val preferences = EvviLorApp.preferences!!
                preferences.let {
                    var defaultMemberShipNumber = ""
                    if (!it.usersToken.isNullOrEmpty()) {
                        val customer = it.customer!!
                        mapConfig["first_name_app"] = customer.firstName
                        mapConfig["last_name_app"] = customer.lastName
                        val defaultMembership: String = it.defaultMembershup
                        // The stored default number is sent only when the customer has at least
                        // one membership; otherwise the entry stays "".
                        if (customer.memberships.size > 0) {
                            defaultMemberShipNumber = defaultMembership
                        }
                    } else {
                        mapConfig["first_name_app"] = "Guest"
                        mapConfig["last_name_app"] = "User"
                    }
                    mapConfig["membership_number_app"] = defaultMemberShipNumber
                    // The sense is inverted: "F" when the all-notifications preference is on, "T"
                    // when it is off.
                    mapConfig["Opted_out_app"] = if (it.pushPreferenceAll) "F" else "T"
                    mapConfig["Allowed_restaurant_news_app"] = if (it.pushPreferenceRestaurant) "Y" else "N"
                    mapConfig["Allowed_plus_news_app"] = if (it.pushPreferencePlus) "Y" else "N"
                    mapConfig["Allowed_membership_news_app"] =
                        if (it.pushPreferenceMembership) "Y" else "N"
                }
            } catch (e: Exception) {
                Timber.wtf("$e")
            }
            return mapConfig
        }

        // The accessor forms in which the app's screens read and write the values above; their
        // JVM names differ from the properties' own accessors so that both forms stand.
        @JvmName("assignContext") fun setContext(value: Context) { context = value }
        @JvmName("readRememberMe") fun isRememberMe() = isRememberMe
        @JvmName("readAccountScreenName") fun getAccountScreenName() = accountScreenName
        @JvmName("assignAccountScreenName") fun setAccountScreenName(value: String) { accountScreenName = value }
        @JvmName("assignLoginFromUser") fun setLoginFromUser(value: Boolean) { isLoginFromUser = value }
        @JvmName("assignLoadUrl") fun setLoadUrl(value: Boolean) { isLoadUrl = value }
        @JvmName("assignScreen16_9") fun setScreen16_9(value: Boolean) { isScreen16_9 = value }
        @JvmName("readIntHomeTilesCount") fun getIntHomeTilesCount() = intHomeTilesCount
        @JvmName("assignIntHomeTilesCount") fun setIntHomeTilesCount(value: Int) { intHomeTilesCount = value }
        @JvmName("readIntCarouselTilesCount") fun getIntCarouselTilesCount() = intCarouselTilesCount
        @JvmName("assignIntCarouselTilesCount") fun setIntCarouselTilesCount(value: Int) { intCarouselTilesCount = value }
        @JvmName("assignAppLaunchEventSend") fun setAppLaunchEventSend(value: Boolean) { isAppLaunchEventSend = value }
        /**
         * A second property over the same isAppLaunchEventSend field, so writes through it,
         * setAppLaunchEventSend or the plain property are all seen by every reader.
         */
        var appLaunchEventSend: Boolean
            @JvmName("readAppLaunchEventSend") get() = isAppLaunchEventSend
            @JvmName("writeAppLaunchEventSend") set(value) { isAppLaunchEventSend = value }
        @JvmName("readLoginFromUser") fun isLoginFromUser() = isLoginFromUser
        @JvmName("readBannerFromSplash") fun isBannerFromSplash() = isBannerFromSplash
        @JvmName("readScreen16_9") fun isScreen16_9() = isScreen16_9
        @JvmName("readIsAppLaunchEventSend") fun isAppLaunchEventSend() = isAppLaunchEventSend
        /**
         * Recomputed on every read from intCarouselTilesCount.
         */
        val carouselItem: Int @JvmName("readCarouselItem") get() = getCarouselItem()
        val userToken: String @JvmName("readUserToken") get() = getUserToken()
        /**
         * Backed by the companion's preferences field, so it reads "" and ignores writes until
         * that field is set.
         */
        var flexibleUpdateShown: String
            @JvmName("readFlexibleUpdateShown") get() = getFlexibleUpdateShown()
            @JvmName("assignFlexibleUpdateShown") set(value) = setFlexibleUpdateShown(value)
    }
}
