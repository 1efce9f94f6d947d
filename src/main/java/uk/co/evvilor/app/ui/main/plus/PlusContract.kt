/*
 * Defines the contract for the Plus screen: the view switches between signed-in web content,
 * signed-out join options and a loading bar, while the presenter supplies the partner logo,
 * refreshes and button actions.
 */
package uk.co.evvilor.app.ui.main.plus

import android.content.Context
import android.graphics.Bitmap
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface PlusContract {

    interface View : BaseView<Presenter>, Navigator {

        fun showSignedIn(url: String?)
        fun showSignedOut()
        fun showLoading()
        fun hideLoading()
        fun onConnectionEstablished()
    }

    interface Presenter : BasePresenter<View> {

        fun getPartnerLogo(): Bitmap?
        fun autoRefresh(appContext: Context?)
        fun refreshUi()
        fun handlePageLoading(progress: Int)
        fun onJoinPressed()
        fun onBuyCardPressed()
        fun onActivateCardPressed()
        fun onLoginPressed()
    }
}
