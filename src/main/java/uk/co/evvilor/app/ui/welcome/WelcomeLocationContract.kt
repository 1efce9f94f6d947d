/*
 * Defines the location screen's view and presenter: the presenter receives the turn-on and skip
 * taps and reinit, and drives the view through Navigator.
 */
package uk.co.evvilor.app.ui.welcome

import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface WelcomeLocationContract {
    interface View : BaseView<Presenter>, Navigator {
        fun getLocation(): Location?
    }

    interface Presenter : BasePresenter<View> {
        fun onTurnOnLocationPressed()
        fun reinit()
        fun onSkipPressed()
    }
}
