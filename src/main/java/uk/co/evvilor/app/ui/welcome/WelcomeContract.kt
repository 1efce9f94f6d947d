/*
 * Defines the two sides of the welcome screen: the activity implements View, including the
 * notification popup, and the injected presenter implements Presenter, which receives taps and the
 * user's notification choice.
 */
package uk.co.evvilor.app.ui.welcome

import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface WelcomeContract {
    interface View : BaseView<Presenter>, Navigator {
        fun getLocation(): Location?
        fun showPushNotificationPopup()
    }

    interface Presenter : BasePresenter<View> {
        fun onNextPressed()
        fun reinit()
        fun shouldNotificationDisplay()
        fun setNotificationPermission(isAllowed: Boolean)
        fun setUserNotNow(popupCount: String)
    }
}
