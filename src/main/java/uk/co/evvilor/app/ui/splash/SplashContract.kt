/*
 * The splash view must navigate, switch to a light status bar and expose a Location; the presenter
 * adds nothing of its own.
 */
package uk.co.evvilor.app.ui.splash

import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface SplashContract {
    interface View : BaseView<Presenter>, Navigator {
        fun useLightStatusBar()
        val location: Location?
    }

    interface Presenter : BasePresenter<View>
}
