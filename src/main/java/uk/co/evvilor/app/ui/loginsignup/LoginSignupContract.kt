/*
 * Pairs the hub's view and presenter: the view routes only by string key, and the presenter
 * reports login state and the cached home configuration.
 */
package uk.co.evvilor.app.ui.loginsignup

import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface LoginSignupContract {

    interface View : BaseView<Presenter> {
        fun navigateTo(view: String)
    }

    interface Presenter : BasePresenter<View> {
        val isUserLoggedIn: Boolean
        fun getAppConfiguration() : AppHomeConfiguration?
    }
}
