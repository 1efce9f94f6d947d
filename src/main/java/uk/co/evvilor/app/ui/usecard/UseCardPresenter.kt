/*
 * Presents a member's card screen from customer data that Preferences holds. Name, card number and
 * expiry are read once when the presenter is built, and the getters only format those cached
 * values, so later preference changes are not picked up. checkNetworkState streams connectivity
 * changes to the view as a boolean.
 */
package uk.co.evvilor.app.ui.usecard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.QRCode
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.dateToString
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers
import java.util.Calendar
import java.util.Date

class UseCardPresenter(override var view: UseCardContract.View, private val preferences: Preferences, internal val schedulers: RxSchedulers) : AbstractPresenter<UseCardContract.View, UseCardContract.Presenter>(), UseCardContract.Presenter {


    private val customer: Customer?
    private val firstName: String
    private val lastName: String
    private val cardNumber: String
    // Either the membership's expiry Date or an empty string when none is known
    private val expiry: Any

    init {
        customer = preferences.customer
        firstName = customer?.firstName ?: ""
        lastName = customer?.lastName ?: ""
        // The card number and expiry both come from the membership at the default-membership
        // index; without a customer or membership each falls back to an empty string.
        cardNumber = customer?.run { memberships?.get(commonfunction.getDefaultMembershipIndex(this, preferences.defaultMembershup))?.number }?:""
        expiry = customer?.run { memberships?.get(commonfunction.getDefaultMembershipIndex(this, preferences.defaultMembershup))?.expiryDate }?:""

    }

    override fun start() {
        view?.preventTakingScreenShots()
    }

    override fun GenerateQRCode(): Bitmap {
        // Encodes the membership number as a 300 by 300 QR bitmap.
        return QRCode.GenerateQRCode(getMembershipNumber(), 300, 300)
    }

    override fun checkNetworkState(appContext:Context) {
        addDisposable {
            val observable = ReactiveNetwork
                    .observeNetworkConnectivity(appContext)
                    .applyUiSchedulers(schedulers)
            // Errors are only printed, so the view gets no result when the connectivity stream
            // fails.
            observable.subscribe(
                    {
                        connectivity ->
                        run {
                            onSuccess(connectivity)
                        }
                    }, { t -> t.printStackTrace() }
            )

        }
    }

    internal fun onSuccess(connectivity: Connectivity) {
        // Only CONNECTED and DISCONNECTED reach the view; any other state is ignored, so the last
        // reported result stands.
        when (connectivity.state()) {
            NetworkInfo.State.DISCONNECTED -> {
                view.netwokStateResult(false)
            }
            NetworkInfo.State.CONNECTED -> {
                view.netwokStateResult(true)
            }
            else -> {}
        }
    }

    override fun getCustomerName(): String? {
        // With no stored customer both names are empty, so this returns a single space.
        return firstName + " " + lastName
    }

    override fun getExpiryDate(): String? {
        val exp = expiry
        // A stored Date is formatted with a two-digit day and full month name, while the
        // empty-string fallback passes through unchanged.
        return if (exp is Date) {
            exp.dateToString("dd MMMM yyyy")
        } else
            exp.toString()
    }


    override fun getPartnerLogo(): Bitmap? {
        return preferences.getpartnetlogo()
    }

    override fun getMembershipNumber(): String {
        return if (cardNumber.isEmpty()) "" else cardNumber
    }

    @SuppressLint("DefaultLocale")
    override fun currentDateText(): String {
        val time = Calendar.getInstance().time
        // Uses the default locale for both the month name and the upper-casing, with no leading
        // zero on the day.
        return time.dateToString("d MMMM yyyy").toUpperCase()
    }


}
