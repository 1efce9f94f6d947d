package uk.co.evvilor.app.ui.welcome

import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction

class WelcomePresenter(override var view: WelcomeContract.View, val preferences: Preferences) :
    AbstractPresenter<WelcomeContract.View, WelcomeContract.Presenter>(), WelcomeContract.Presenter {

    override fun start() {
        reinit()
    }

    /**
     * When the welcome page is skipped this prevents the user from being shown the page again
     * @see Preferences
     * @see WelcomeContract.View.navigateTo
     */
    private fun navigateFurther() {
        preferences.setWelcomeScreenSkipped()
        // Marks the update as seen as well, so the check in reinit passes on later starts.
        preferences.setUpdateInformed()
        view.navigateTo("LOGIN_SIGNUP_VIEW")
    }

    /**
     * When the next button is pressed we should continue to to the next view
     * @see navigateFurther
     */
    override fun onNextPressed() {
        navigateFurther()
    }

    /**
     * If the page was skipped before and the user was already informed of the update,
     * we continue to the next view
     * @see WelcomeContract.View.navigateTo
     */
    override fun reinit() {
        // Both flags are needed. The location page sets only the skip flag, so a user who came
        // through there still sees this page once.
        if (preferences.wasWelcomeScreenSkipped() && preferences.wasUpdateInformed()) {
            navigateFurther()
        }
    }

    /**
     * Sets all push notification preferences to the user's choice and FirebaseFunctions is called
     * @see FirebaseFunctions.Companion.getFirebaseInstanceID
     * @see Preferences
     */
    override fun setNotificationPermission(isAllowed: Boolean) {
        // One choice is written to all four categories, so every notification type is turned on or
        // off together.
        preferences.setPushPreferenceAll(isAllowed)
        preferences.setPushPreferenceRestaurant(isAllowed)
        preferences.setPushPreferencePlus(isAllowed)
        preferences.setPushPreferenceMembership(isAllowed)
        FirebaseFunctions.getFirebaseInstanceID(preferences, commonfunction.userEmailAddress())
    }

    /**
     * When the push notification popup is dismissed we store the given value
     * @see Preferences.setUserNotNow
     */
    override fun setUserNotNow(popupCount: String) {
        preferences.setUserNotNow(popupCount)
    }

    /**
     * Shows the push notification popup if no "not now" value is stored yet
     * @see WelcomeContract.View
     * @see Preferences
     */
    override fun shouldNotificationDisplay() {
        val popupCount = preferences.getUserNotNow()
        // An empty stored value counts as none; any other stored value stops the popup from
        // showing.
        if(popupCount ==null || popupCount.isEmpty()){
            view.showPushNotificationPopup()
        }
    }

}
