/*
 * Runs the add-card screen: it checks a membership number's format locally, then validates it with
 * the web service, adds it to the account, and refreshes the stored customer. The calls run in a
 * fixed order. activateCard validates first, onValidateSuccess then adds the membership,
 * onValidationSuccess fetches the customer, and onSuccess saves it and closes the page. Each
 * request is registered through addDisposable. Each result or error is turned into one view call,
 * and an HTTP 403 at either of the first two steps clears preferences and the web cache.
 */
package uk.co.evvilor.app.ui.addcard

import android.graphics.Bitmap

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern

import retrofit2.HttpException

import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.membership.AddMembershipRequest
import uk.co.evvilor.app.model.membership.MembershipResponse
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class AddCardPresenter constructor(
        override var view: AddCardContract.View,
        private val schedulers: RxSchedulers,
        private val webServiceLogin: DcgWebServiceLogin,
        private val preferences: Preferences
) : AbstractPresenter<AddCardContract.View, AddCardContract.Presenter>(),
        AddCardContract.Presenter {

    override fun start() {
    }

    /**
     * Holds the result of the last validateMembershipRule call. It is false until that method
     * first runs.
     */
    private var isMembershipNumberValidated: Boolean = false

    override fun validateMembershipRule(membershipNumber: String?, dontShowError: Boolean) {
        // letters, digits and hyphens, at least 4 characters
        val matcher = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE).matcher(membershipNumber)
        // Both the length and the pattern must pass. For example, "AB-12" has length 5 and
        // matches, so it is valid. "ab1" fails the length check, and "ab 12" fails because of the
        // space.
        isMembershipNumberValidated = membershipNumber!!.length >= 4 && matcher.find()

        view.setMembershipValidated(isMembershipNumberValidated, dontShowError)
    }

    override fun setMembershipLabel(membershipNumber: CharSequence?) {
        when {
            // A null or empty value hides the label, and any other value shows it.
            membershipNumber == null || membershipNumber.isEmpty() -> view.hideMembershipLabel()
            else -> view.showMembershipLabel()
        }
    }

    /**
     * This is the first request in the chain. The loading indicator shows on subscribe and is
     * hidden on either success or error.
     */
    override fun activateCard(membershipNumber: String) {
        addDisposable {
            webServiceLogin
                    .validateMembership(membershipNumber)
                    .applyUiSchedulers(schedulers)
                    .doOnSubscribe { view.showLoading() }
                    .doOnEvent { _, _ -> view.hideLoading() }
                    .subscribe(
                            { onValidateSuccess(it, membershipNumber) }
                            , { onValidationFailure(it) })
        }
    }

    /**
     * A membership already linked to a customer gets a popup and is not added. An invalid one
     * shows an error and clears the validators.
     */
    private fun onValidateSuccess(response: MembershipResponse, membershipNumber: String) {
        if (response.validMembership) {
            if (response.associatedWithCustomer) {
                view.showMembershipAssociatedPopup()
            } else {
                addDisposable {
                    webServiceLogin
                            .addMembership(AddMembershipRequest(membershipNumber))
                            .applyUiSchedulers(schedulers)
                            .doOnSubscribe { view.showLoading() }
                            .doOnEvent { view.hideLoading() }
                            .subscribe(
                                    { onValidationSuccess() }
                                    , { onAddCardFailure(it) })
                }
            }
        } else {
            view.showInvalidMembershipError()
            view.clearValidators()
        }
    }

    /**
     * Handles errors from the addMembership request. A 400 sends the user to the details view
     * rather than showing an error, and a 403 signs the user out.
     */
    private fun onAddCardFailure(throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> {
                when (throwable.code()) {
                    400 -> {
                        view.navigateTo("DISCOVER_DETAILS_VIEW")
                    }
                    403 -> {
                        preferences.clear()
                        view.clearWebCache()
                        view.showLoggedOutError()
                    }
                    else -> view.showServerError()
                }
            }
            else -> view.showGeneralNetworkError()
        }
        // The stack trace is printed for every error type, after the view has been updated.
        throwable.printStackTrace()
    }

    /**
     * Handles errors from validateMembership. Unlike onAddCardFailure, a 400 here falls through to
     * the server error.
     */
    private fun onValidationFailure(throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> {
                val code = throwable.code()
                // 403 signs the user out. Every other HTTP error shows the server error.
                when {
                    code in 500..599 -> view.showServerError()
                    code == 403 -> {
                        preferences.clear()
                        view.clearWebCache()
                        view.showLoggedOutError()
                    }
                    else -> view.showServerError()
                }
            }
            else -> view.showGeneralNetworkError()
        }
        throwable.printStackTrace()
    }

    /**
     * Runs after the membership has been added. This request has no loading hooks, and the
     * indicator is hidden in onSuccess.
     */
    private fun onValidationSuccess() {
        addDisposable {
            webServiceLogin
                    .getCustomer()
                    .applyUiSchedulers(schedulers)
                    .subscribe({ onSuccess(it) }
                            , { onGetCustomerFailure(it) })
        }
    }

    /**
     * The page closes even when the customer fetch fails, and the error itself is ignored.
     */
    private fun onGetCustomerFailure(throwable: Throwable) {
        view.navigateTo("CLOSE_PAGE")
    }

    /**
     * The customer is stored before the default membership number is saved, so that save reads
     * preferences that already hold the refreshed customer.
     */
    private fun onSuccess(customer: Customer) {
        view.hideLoading()
        preferences.storeCustomer(customer)
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.getDefaultMembership())
        view.navigateTo("CLOSE_PAGE")
    }

    /**
     * Read from preferences on each access and may be null.
     */
    override val partnerLogo: Bitmap? get() {
        return preferences.getpartnetlogo()
    }
}
