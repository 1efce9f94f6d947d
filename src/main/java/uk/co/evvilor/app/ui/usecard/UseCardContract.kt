/*
 * Defines how the use-card screen and its presenter talk. The presenter supplies card text, the QR
 * bitmap and the partner logo. It reports the outcome of checkNetworkState back through
 * View.netwokStateResult.
 */
package uk.co.evvilor.app.ui.usecard

import android.content.Context
import android.graphics.Bitmap
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface UseCardContract {
    interface View : BaseView<Presenter> {
        fun navigateTo(view: String)
        fun netwokStateResult(networkStateToken: Boolean)
        fun preventTakingScreenShots()
    }

    interface Presenter : BasePresenter<View> {
        fun getCustomerName(): String?
        fun getMembershipNumber(): String?
        fun getExpiryDate(): String?
        fun GenerateQRCode(): Bitmap
        /**
         * Null means no partner logo, and the view then shows its normal layout.
         */
        fun getPartnerLogo(): Bitmap?
        fun currentDateText(): String
        fun checkNetworkState(appContext: Context)
    }
}
