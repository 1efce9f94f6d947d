/*
 * Sends a record-saving request for the current restaurant and reports the outcome on the view.
 * setupRestaurantDetail reads the stored restaurant and shows its name. confirmPressed converts
 * the two amounts into a RecordSaving and sends it under RecordSavingActivity.usageId. The loading
 * indicator stays up until the call ends, then the view gets the confirm popup or an error chosen
 * from the exception type. The label methods show or hide each field's label depending on whether
 * it has text.
 */
package uk.co.evvilor.app.ui.recordsaving

import android.graphics.Bitmap

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

import uk.co.evvilor.app.model.RecordSaving
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class RecordSavingPresenter(
    override var view: RecordSavingContract.View,
    private val preferences: Preferences,
    private val schedulers: RxSchedulers,
    private val webServiceLogin: DcgWebServiceLogin
) : AbstractPresenter<RecordSavingContract.View, RecordSavingContract.Presenter>(),
    RecordSavingContract.Presenter {
    /**
     * Null until setupRestaurantDetail runs, and stays null if preferences hold no current
     * restaurant; the name label is then left unset.
     */
    var restaurant: Restaurant? = null
    override fun start() {}

    override fun setupRestaurantDetail() {
        restaurant = preferences.getCurrentRestaurant()
        restaurant?.let {
            view.setNameLabel(it.name)
        }
    }

    override fun getPartnerLogo(): Bitmap? {
        return preferences.getpartnetlogo()
    }

    private fun onSuccess() {
        view.showConfirmSavingPopup()
        // Success clears the usageId held on both activities; confirmPressed reads
        // RecordSavingActivity.usageId, so it must be set again before another request.
        DiscoverDetailsActivity.usageId = ""
        RecordSavingActivity.usageId = ""
    }

    private fun onFailure(throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> {
                val code = throwable.code()
                // Any status other than 400 or 403 shows the server error, so 404 and 503 alike
                // end here; only 400 and 403 show the login error and clear validators.
                if (code in 500..599) {
                    view.showServerError()
                } else if (code == 400 || code == 403) {
                    view.showInvalidLoginDetailsError()
                    view.clearValidators()
                } else {
                    view.showServerError()
                }
            }
            else -> view.showGeneralNetworkError()
        }
        // Runs after every branch, so each failure is also logged.
        throwable.printStackTrace()
    }

    override fun confirmPressed(bill_amount: String, total_saving: String) {
        // Both strings must parse as floats, or toFloat throws before any request is made. For
        // example, "50" and "12.5" send totalBasketBeforeDiscount "50.0", totalBasketAfterDiscount
        // "37.5" and discountValue "12.5".
        val difference =
            bill_amount.toFloat().toString().toBigDecimal() -
                total_saving.toFloat().toString().toBigDecimal()
        // showLoading runs on subscribe, and doOnEvent fires on both success and error, so loading
        // is hidden before onSuccess or onFailure runs.
        addDisposable {
            webServiceLogin.recordSaving(
                RecordSavingActivity.usageId,
                RecordSaving(
                    totalBasketBeforeDiscount = bill_amount.toFloat().toString(),
                    totalBasketAfterDiscount = difference.toDouble().toString(),
                    discountValue = total_saving.toFloat().toString()
                )
            )
                .applyUiSchedulers(schedulers)
                .doOnSubscribe { view.showLoading() }
                .doOnEvent { view.hideLoading() }
                .subscribe(
                    { onSuccess() },
                    { onFailure(it) }
                )
        }
    }

    override fun setBillAmountLabel(billAmount: CharSequence?) {
        // Null and "" hide the label; any character, even a space, shows it.
        if (!billAmount.isNullOrEmpty())
            view.showBillAmountLabel()
        else
            view.hideBillAmountLabel()
    }

    override fun setTotalSavingLabel(totalSaving: CharSequence?) {
        if (!totalSaving.isNullOrEmpty())
            view.showTotalSavingLabel()
        else
            view.hideTotalSavingLabel()
    }

    override fun clearDrawables(
        billAmount: KeyboardListeningEditText?,
        totalSaving: KeyboardListeningEditText?
    ) {
        // Passing null for all four positions removes the left, top, right and bottom drawables; a
        // null field is skipped.
        billAmount?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        totalSaving?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }
}
