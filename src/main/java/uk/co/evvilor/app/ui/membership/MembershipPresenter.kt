/*
 * Drives the membership screen. validateMembership sends the number to the login web service on
 * the UI schedulers and shows a loading state around the request. onSuccess or onFailure then
 * turns the response or error into a single view action, and a valid, unlinked membership is saved
 * to preferences before navigating to sign-up. validateMembershipRule checks the typed number
 * locally, and getRestrictionText reads per-client text from the stored home configuration.
 */
package uk.co.evvilor.app.ui.membership

import io.reactivex.functions.Consumer

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern

import retrofit2.HttpException

import uk.co.evvilor.app.model.membership.MembershipResponse
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class MembershipPresenter(override var view: MembershipContract.View,
                          private val schedulers: RxSchedulers,
                          private val webServiceLogin: DcgWebServiceLogin,
                          private val preferences: Preferences)
    : AbstractPresenter<MembershipContract.View, MembershipContract.Presenter>(), MembershipContract.Presenter {

    /**
     * Written only by validateMembershipRule and false until the first check runs.
     */
    private var isMembershipNumberValidated = false

    override fun start() {
    }

    override fun validateMembership(membershipNumber: String) {
        // doOnEvent fires on both success and error, so the loading indicator is hidden whichever
        // callback follows; the subscription is handed to addDisposable.
        addDisposable {
            webServiceLogin.validateMembership(membershipNumber)
                    .applyUiSchedulers(schedulers)
                    .doOnSubscribe { view.showLoading() }
                    .doOnEvent { _, _ -> view.hideLoading() }
                    .subscribe(Consumer<MembershipResponse> { response -> onSuccess(response, membershipNumber) },
                            Consumer<Throwable> { onFailure(it) })
        }
    }

    /**
     * Scans every restriction entry, so if several share clientName the last one wins; returns ""
     * when no configuration is stored, no client matches, or fieldName is not one of the five
     * keys.
     */
    override fun getRestrictionText(clientName: String, fieldName: String): String {
        val homeConfiguration = preferences.homeConfiguration
        var textString = ""
        if (homeConfiguration != null) {
            homeConfiguration.app_restriction.forEach {
                if (it.clientName == clientName) {
                    when (fieldName) {
                        "messageDescriptionText" -> textString = it.messageDescriptionText
                        "contactUs" -> textString = it.contactUs
                        "androidPackageId" -> textString = it.androidPackageId
                        "messageHeaderText" -> textString = it.messageHeaderText
                        "redirectURL" -> textString = it.redirectURL
                        else -> {
                        }
                    }
                }
            }
                }
        return textString
            }

    /**
     * There are three outcomes: an invalid number shows an error, and a valid number already
     * linked to a customer shows a popup. Otherwise the number and response are stored before
     * navigating, so sign-up can read them.
     */
    private fun onSuccess(response: MembershipResponse, membershipNumber: String) {
        if (response.validMembership) {
            if (response.associatedWithCustomer) {
                view.showMembershipAssociatedPopup()
            } else {
                preferences.membershipNumber = membershipNumber
                preferences.storeMembershipResponse(response)
                view.navigateTo("SIGN_UP_VIEW")
            }
        } else {
            view.showInvalidMembershipErrorLloyds()
        }
    }

    /**
     * Maps an unresolvable host to no connection, a timeout to a timeout message, and an HTTP
     * status error to a server error; anything else gets the generic message.
     */
    private fun onFailure(throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> view.showServerError()
            else -> view.showGeneralNetworkError()
        }
        throwable.printStackTrace()
    }

    override fun setMembershipLabel(membershipNumber: CharSequence?) {
        if (membershipNumber.isNullOrEmpty()) {
            view.hideMembershipLabel()
        } else {
            view.showMembershipLabel()
        }
    }

    /**
     * The pattern is anchored at both ends, so find() succeeds only when every character is a
     * letter in either case, a digit or a hyphen. For example, "AB-12" passes with length 5, while
     * "ab1" fails the four-character minimum. membership must not be null.
     */
    override fun validateMembershipRule(membership: String?, dontShowError: Boolean) {
        val validLetter = "^[a-z0-9\\-]+$"
        val pattern = Pattern.compile(validLetter, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(membership)
        isMembershipNumberValidated = membership!!.length >= 4 && matcher.find()

        view.setMembershipValidated(isMembershipNumberValidated, dontShowError)
    }
}
