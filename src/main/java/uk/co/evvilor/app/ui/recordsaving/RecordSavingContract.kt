/*
 * Declares the record-saving screen's two sides. The view offers loading, popup, error, label and
 * confirm-button toggles. The presenter takes the entered bill and saving amounts and the field
 * text changes, then drives the view.
 */
package uk.co.evvilor.app.ui.recordsaving

import android.graphics.Bitmap

import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface RecordSavingContract {

    interface View : BaseView<Presenter> {

        fun setNameLabel(name: String)

        fun showLoading()

        fun hideLoading()

        fun showConfirmSavingPopup()

        fun enableConfirmButton()

        fun disableConfirmButton()

        fun clearValidators()

        fun showNoConnectionError()

        fun showTimeoutError()

        fun showServerError()

        fun showGeneralNetworkError()

        fun showInvalidLoginDetailsError()

        /**
         * Takes a screen key as a plain string, not a typed destination.
         */
        fun navigateTo(view: String)

        fun showBillAmountError()

        fun showTotalSavingError()

        fun hideBillAmountError()

        fun hideTotalSavingError()

        fun showBillAmountLabel()

        fun showTotalSavingLabel()

        fun hideBillAmountLabel()

        fun hideTotalSavingLabel()
    }

    interface Presenter : BasePresenter<View> {

        fun setupRestaurantDetail()

        fun getPartnerLogo(): Bitmap?

        fun confirmPressed(bill_amount: String, total_saving: String)

        /**
         * Accepts nullable text straight from an input field and decides whether its floating
         * label is shown.
         */
        fun setBillAmountLabel(billAmount: CharSequence?)

        fun setTotalSavingLabel(totalSaving: CharSequence?)

        fun clearDrawables(bill_amount: KeyboardListeningEditText?, total_saving: KeyboardListeningEditText?)
    }
}
