/*
 * Declares the view and presenter sides of the WebView screen: progress and membership requests go
 * to the presenter, loading-bar changes come back.
 */
package uk.co.evvilor.app.ui.webview

import android.graphics.Bitmap
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface WebViewContract {
    interface View : BaseView<Presenter> {
        fun hideLoading()
        fun showLoading()
    }

    interface Presenter : BasePresenter<View> {
        fun handlePageLoading(progress :Int) : Unit
        fun updateMembership() : Unit
        fun getDefaultMembership(): String
        fun getPartnerLogo(): Bitmap?
    }
}
