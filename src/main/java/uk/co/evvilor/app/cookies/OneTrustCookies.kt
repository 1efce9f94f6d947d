/*
 * Applies OneTrust consent choices to the app's analytics, crash-reporting and messaging SDKs.
 * setOTPermissionForAllGroup reads every consent group and its status from OneTrustKey.
 * setPermissionForCategory maps one group ID to the features whose SDK IDs appear in that group's
 * cookies, and setPermissionForSDK switches each of those features on or off in its library.
 * Messaging and Neolane choices are also stored in EvviLorApp.preferences, and
 * getPermissionFromPreference reads the Neolane one back. Throughout, a status of 0 means denied
 * and any other integer means allowed.
 */
package uk.co.evvilor.app.cookies

import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.pushnotification.NeolaneFunction
import uk.co.evvilor.app.util.commonfunction

class OneTrustCookies {

    companion object {

        /**
         * Takes a OneTrust custom group ID and its status. The list from getFeatureList is already
         * distinct, so each feature is switched at most once per call. An ID with no matching
         * group or SDK changes nothing.
         */
        private fun setPermissionForCategory(
            categoryID: String,
            isAllowed: Int,
        ) {
            val oneTrustFeatureList = OneTrustKey.getFeatureList(categoryID)

            for (oneTrustFeature in oneTrustFeatureList) {
                setPermissionForSDK(oneTrustFeature, isAllowed)
            }

        }

        /**
         * Only the value 0 denies; any other status, e.g. 1 or -1, takes the allow path.
         * FIREBASEMESSAGING and NEOLANE store the choice before acting on it. The other three
         * features are applied to their SDKs only and are not stored.
         */
        private fun setPermissionForSDK(
            featureName: OneTrustFeatureKey,
            permission: Int,
        ) {
            when (featureName) {
                OneTrustFeatureKey.FIREBASEMESSAGING -> {
                    setPermissionInPreference(OneTrustFeatureKey.FIREBASEMESSAGING, permission)
                    // Denying deletes the Firebase instance ID; allowing fetches one for the
                    // stored preferences and the current user email. This path needs
                    // EvviLorApp.preferences to be set, because it is force-unwrapped.
                    if (permission == 0) {
                        // deny
                        FirebaseFunctions.deleteFirebaseInstanceID()
                    } else {
                        // approve
                        FirebaseFunctions.getFirebaseInstanceID(
                            EvviLorApp.preferences!!,
                            commonfunction.userEmailAddress()
                        )
                    }
                }
                OneTrustFeatureKey.NEOLANE -> {
                    setPermissionInPreference(OneTrustFeatureKey.NEOLANE, permission)
                    // Sends the stored FCM token and user email to Neolane whatever the permission
                    // value, after setPermissionInPreference has run.
                    NeolaneFunction.sendRegistrationToServer(
                        EvviLorApp.preferences!!.getFirebaseToken(),
                        commonfunction.userEmailAddress()
                    )
                }
                OneTrustFeatureKey.FIREBASEANALYTICS -> {
                    // Collection is enabled for any nonzero status.
                    FirebaseAnalytics.getInstance(EvviLorApp.applicationContext()).setAnalyticsCollectionEnabled(
                        permission != 0
                    )
                }
                OneTrustFeatureKey.ADOBE -> {
                    MobileCore.setPrivacyStatus(
                        if (permission == 0) MobilePrivacyStatus.OPT_OUT else MobilePrivacyStatus.OPT_IN
                    )
                }
                OneTrustFeatureKey.FIREBASECRASHLYTICS -> {
                    if (permission != 0) {
                        //Discard any unsent reports
                        FirebaseCrashlytics.getInstance().deleteUnsentReports()
                    }
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(
                        permission != 0
                    )
                }
                else -> {

                }
            }
        }

        /**
         * Does nothing when EvviLorApp.preferences is null, and stores nothing for features other
         * than FIREBASEMESSAGING and NEOLANE.
         */
        private fun setPermissionInPreference(
            oneTrustFeatureKey: OneTrustFeatureKey,
            permission: Int,
        ) {
            val pref = EvviLorApp.preferences
            pref?.let {
                when (oneTrustFeatureKey) {
                    OneTrustFeatureKey.FIREBASEMESSAGING -> pref.setOTFirebaseMessagingPerssion(
                        permission != 0
                    )
                    OneTrustFeatureKey.NEOLANE -> {

                        // On denial, all four push-notification preferences and the user-not-now
                        // flag are set before the re-registration call. Allowing leaves those
                        // preferences as they were.
                        if (permission == 0) {
                            //Remove notifications assigned to settings
                            it.setPushPreferenceAll(false)
                            it.setPushPreferenceRestaurant(false)
                            it.setPushPreferencePlus(false)
                            it.setPushPreferenceMembership(false)

                            it.setUserNotNow("2")
                        }

                        //Re-register the FCM token with Neolane
                        NeolaneFunction.sendRegistrationToServer(
                            it.getFirebaseToken(),
                            commonfunction.userEmailAddress()
                        )

                        // The Neolane flag itself is written last, after re-registration.
                        pref.setOTNeolanePerssion(permission != 0)

                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Only NEOLANE has a stored value. Every other key returns true, and so does a null
         * preferences object.
         */
        fun getPermissionFromPreference(oneTrustFeatureKey: OneTrustFeatureKey): Boolean {
            val pref = EvviLorApp.preferences
            pref?.let {
                when (oneTrustFeatureKey) {
                    OneTrustFeatureKey.NEOLANE -> return pref.getOTNeolanePerssion()
                    else -> {
                    }
                }
            } ?: run {
                return true
            }

            return true
        }

        /**
         * Replays the current OneTrust status of every group onto the SDKs. Each group causes its
         * own parse of the preference-center data inside getFeatureList.
         */
        fun setOTPermissionForAllGroup() {
            val OTCustomerGroupList = OneTrustKey.getOTCustomerGroupList()
            for (OTGroup in OTCustomerGroupList) {
                setPermissionForCategory(OTGroup.customerGroupID, OTGroup.customerGroupIDStatus)
            }
        }

    }
}
