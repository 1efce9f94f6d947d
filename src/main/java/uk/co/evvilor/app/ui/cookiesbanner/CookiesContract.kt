/*
 * Defines the cookie screen's view and presenter pair. The view can also navigate by name, and the
 * presenter decides which screen comes next.
 */
package uk.co.evvilor.app.ui.cookiesbanner

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface CookiesContract {

    interface View: BaseView<Presenter>, Navigator

    interface Presenter: BasePresenter<View> {

        fun navigateNext()

        fun onBackPressed()
    }
}
