/*
 * Defines the main account screen's contract: the view shows account options and navigates, and
 * the presenter supplies the customer name, an optional partner logo, login state and button
 * actions.
 */
package uk.co.evvilor.app.ui.main.mainaccount

import android.graphics.Bitmap
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

class MainAccountContract {
    interface View : BaseView<Presenter>, Navigator {
        fun showAccountOption()
    }

    interface Presenter : BasePresenter<MainAccountContract.View> {
        fun getCustomerName(): String
        fun getPartnerLogo(): Bitmap?
        fun onLoginPressed()
        fun onJoinNowPressed()
        fun isUserLoggedIn(): Boolean
    }
}
