/*
 * Maps push preference type strings onto the matching getters and setters of the injected
 * Preferences store, so the view only passes a key and a flag. Reads go straight through. Each
 * write also stores a not-now value when enabling, then calls FirebaseFunctions with the
 * preferences and the user's email address. The presenter holds no state beyond the view and the
 * store.
 */
package uk.co.evvilor.app.ui.main.notification

import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction

class NotificationPresenter(
        override var view: NotificationContract.View,
        private val preferences: Preferences

) : AbstractPresenter<NotificationContract.View, NotificationContract.Presenter>(), NotificationContract.Presenter
{

    override fun start() {

    }

    override fun checkOTPermission(): Boolean {
        return preferences.getOTNeolanePerssion()
    }


    // An unknown type matches no branch and falls through to true, so a misspelled key reports the
    // preference as enabled.
    override fun getPushPreference(preferenceType: String): Boolean {

        when (preferenceType) {
            "Push_Preference_Plus" -> {
                return preferences.getPushPreferencePlus()
            }
            "Push_Preference_Restaurant" -> {
                return preferences.getPushPreferenceRestaurant()
            }
            "Push_Preference_Membership" -> {
                return preferences.getPushPreferenceMembership()
            }
            "Push_Preference_ALL" -> {
                return preferences.getPushPreferenceAll()

            }
        }
        return true


    }

    // Only the "Push_Preference_ALL" key writes every category; the other keys write a single
    // flag. An unknown key writes nothing, yet the steps after the when still run.
    override fun setPushPreferenceAll(preferenceType: String, status: Boolean) {
        when (preferenceType) {
            "Push_Preference_Plus" -> {
                preferences.setPushPreferencePlus(status)
            }
            "Push_Preference_Restaurant" -> {
                preferences.setPushPreferenceRestaurant(status)
            }
            "Push_Preference_Membership" -> {
                preferences.setPushPreferenceMembership(status)
            }
            "Push_Preference_ALL" -> {
                // The master switch also applies to every single category
                preferences.setPushPreferenceAll(status)

                preferences.setPushPreferenceRestaurant(status)
                preferences.setPushPreferencePlus(status)
                preferences.setPushPreferenceMembership(status)




            }


        }

        // Runs for any key, unknown ones included, whenever status is true; switching a preference
        // off leaves this stored value unchanged.
        if(status){
            preferences.setUserNotNow("2")
        }

        // Called after every call to this method, whether or not a flag was written.
        FirebaseFunctions.getFirebaseInstanceID(preferences,commonfunction.userEmailAddress())


    }


}
