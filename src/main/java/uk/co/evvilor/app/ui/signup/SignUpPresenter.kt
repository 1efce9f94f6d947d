/*
 * Checks the sign-up fields for SignUpActivity, answering through the view's error, indicator and
 * button callbacks, and keeps terms, membership number and marketing choice in Preferences, where
 * the activity reads them back to build its request. The account call, login, token save and
 * customer fetch form one Rx chain whose errors all reach onFailure, which turns them into the
 * view's error messages. Each subscription is registered through addDisposable.
 */
package uk.co.evvilor.app.ui.signup

import android.text.InputType
import android.util.Patterns
import com.google.gson.Gson
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import timber.log.Timber
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.event.Event
import uk.co.evvilor.app.model.event.EventData
import uk.co.evvilor.app.model.login.LoginError
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.model.signup.SignUpRequest
import uk.co.evvilor.app.model.signup.SignUpRequestFree
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.KeyboardListeningTextInputEditText
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

/**
 * Creates an account, free or with the membership number that MembershipPresenter stored, on the
 * terms the user accepted; then signs the new customer in with the same email and password, sends
 * the registration event and opens the app home.
 */
class SignUpPresenter(
    override var view: SignUpContract.View,
    private val schedulers: RxSchedulers,
    private val webServiceLogin: DcgWebServiceLogin,
    private val dcgEventService: DcgEventService,
    private val preferences: Preferences
) : AbstractPresenter<SignUpContract.View, SignUpContract.Presenter>(), SignUpContract.Presenter {

    /**
     * Backed by preferences, so the choice made on this screen is what signUp reads back into the
     * request.
     */
    override var marketingOptInStatus: Boolean
        get() = preferences.getMarketingOptinStatus()
        set(value) = preferences.setMarketingOptinStatus(value)

    /**
     * Empty string when no membership response or terms were stored.
     */
    override val termsIdAccepted: String
        get() = preferences.getMembershipResponse()?.terms?.id ?: ""

    /**
     * Empty string until callFreeSignupTerm has stored the free terms.
     */
    override val freeSignupTermsIdAccepted: String
        get() = preferences.getFreeSignupTermResponse()?.id ?: ""

    override val membershipNumber: String
        get() = preferences.getMembershipNumber()

    /**
     * Set from the activity's match and checkbox callbacks.
     */
    private var isEmailVerify = false
    private var isConfirmPasswordMatch = false
    private var isTermConditionAccepted = false

    override fun start() {
    }

    override fun setEmailVerify(isMatched: Boolean) {
        isEmailVerify = isMatched
    }

    override fun setConfirmPasswordMatch(isMatched: Boolean) {
        isConfirmPasswordMatch = isMatched
    }

    override fun setTermConditionAcceptStatus(isAccepted: Boolean) {
        isTermConditionAccepted = isAccepted
    }

    override fun setMarketingConsentStatus(isAccepted: Boolean) {
        marketingOptInStatus = isAccepted
    }

    /** A sign-up without a stored membership number is the free one. */
    private fun terms(isFreeSignup: Boolean) =
        if (isFreeSignup) preferences.getFreeSignupTermResponse() else preferences.getMembershipResponse()?.terms

    /**
     * Picks free terms by whether a membership number is stored, not by the activity's free flag.
     */
    override fun viewTermandConditionCheckboxtext(): String = terms(membershipNumber.isEmpty())?.checkboxText ?: ""

    /**
     * An empty string when the chosen terms are missing, so the dialog or screen gets no body.
     */
    override fun viewtermandconditionpopup(isFreeSignup: Boolean): String = terms(isFreeSignup)?.body ?: ""

    /**
     * Only stores the terms; a failure goes through onFailure like the sign-up calls, so the user
     * sees the same error messages.
     */
    override fun callFreeSignupTerm() {
        addDisposable {
            webServiceLogin.getTermAndCondition()
                .applyUiSchedulers(schedulers)
                .subscribe({ preferences.setFreeSignupTermResponse(it) }, { onFailure(it) })
        }
    }

    /**
     * A null field reads as "" and so fails; whitespace alone also fails because the text is
     * trimmed.
     */
    override fun validateField(field: EditText?, errorView: TextView?) {
        val text = field?.text?.toString()?.trim() ?: ""
        // Masking inputType keeps only its variation bits, so only fields declared as email
        // addresses also need to match Patterns.EMAIL_ADDRESS; other fields just need text.
        val isEmail = field?.inputType?.and(InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        if (text.isEmpty() || (isEmail && !Patterns.EMAIL_ADDRESS.matcher(text).matches())) {
            view.showFieldError(errorView)
        } else {
            view.hideFieldError(errorView)
        }
    }

    /**
     * The parameter is named view, so the presenter's own view is reached through this.view.
     */
    override fun validatePassword(view: EditText?) {
        val password = view?.text?.toString() ?: ""
        // "Abcdefg1" passes all four: eight characters, no spaces, both cases, and "1" is neither
        // a letter nor whitespace. The last rule accepts any such character, digit or symbol.
        this.view.updatePasswordFieldStatus(
            password.length >= 8,
            password.isNotEmpty() && password.none { it.isWhitespace() },
            password.any { it.isUpperCase() } && password.any { it.isLowerCase() },
            password.any { !it.isLetter() && !it.isWhitespace() }
        )
    }

    override fun setPasswordField(view: KeyboardListeningTextInputEditText?, layout: TextInputLayout) {
        // Only switches on the show/hide password toggle on the layout.
        layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
    }

    override fun clearDrawables(vararg view: EditText) {
        view.forEach { it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }
    }

    override fun continueButtonStatus(
        isFirstNameValidated: Boolean,
        isLastNameValidated: Boolean,
        isEmailValidated: Boolean,
        isPasswordValidated: Boolean,
        isConfirmPasswordValidated: Boolean,
        isTermCondtionValidate: Boolean,
        isEmailVerify: Boolean,
        isMarketingValidated: Boolean
    ) {
        // All eight must hold; any single false keeps the button disabled.
        if (isFirstNameValidated && isLastNameValidated && isEmailValidated && isPasswordValidated &&
            isConfirmPasswordValidated && isTermCondtionValidate && isEmailVerify && isMarketingValidated) {
            view.enableContinueButton()
        } else {
            view.disableContinueButton()
        }
    }

    /**
     * The login that follows uses the same email and password as the new account.
     */
    override fun signUpForFree(signUpRequestFree: SignUpRequestFree) = createAccount(
        LoginRequest(signUpRequestFree.email, signUpRequestFree.password)) {
        webServiceLogin.createAccountForFree(signUpRequestFree)
    }

    override fun signUp(signUpRequest: SignUpRequest) = createAccount(
        LoginRequest(signUpRequest.email, signUpRequest.password)) {
        webServiceLogin.createAccount(signUpRequest)
    }

    /**
     * The steps run in order: create the account, log in, store the token, fetch the customer; any
     * failure skips the rest and reaches onFailure.
     */
    private fun createAccount(login: LoginRequest, request: () -> io.reactivex.Single<uk.co.evvilor.app.model.signup.SignUpResponse>) {
        addDisposable {
            // The token is saved in doOnSuccess, before the customer fetch is subscribed.
            request()
                .flatMap { webServiceLogin.login(login) }
                .doOnSuccess { preferences.setUsersToken(it) }
                .flatMap { webServiceLogin.getCustomer() }
                .applyUiSchedulers(schedulers)
                .doOnSubscribe { view.showLoading() }
                .doOnEvent { _, _ -> view.hideLoading() }
                .subscribe({ onSuccess(it) }, { onFailure(it) })
        }
    }

    /**
     * The customer is stored before navigating, and the registration event runs on its own
     * subscription: the screen changes without waiting for it, and its failure is only logged.
     */
    private fun onSuccess(customer: Customer) {
        preferences.storeCustomer(customer)
        val event = Event(event = "CUSTOMER_REGISTRATION", data = EventData(objectId = customer.id))
        addDisposable {
            dcgEventService.sendEvent(event)
                .applyUiSchedulers(schedulers)
                .subscribe({ Timber.d(" Registration Event API call Success") },
                    { Timber.d(" Registration Event API call Fail ${it.message}") })
        }
        view.navigateTo("APP_HOME")
    }

    /**
     * The service refuses an email it already holds with 409 and a message for the user, and a
     * membership it can't take with 400.
     */
    private fun onFailure(throwable: Throwable) {
        // No connection and timeouts get their own messages; HTTP errors are split by status code,
        // and anything else gets the general network error.
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> when (throwable.code()) {
                409 -> {
                    // The error body is read as a string once, here.
                    val body = throwable.response()?.errorBody()?.string()
                    // A missing or malformed body makes runCatching yield null, so the dialog gets
                    // an empty message.
                    view.showUserExistsErrorMessage(runCatching { Gson().fromJson(body, LoginError::class.java).message }.getOrNull() ?: "")
                    // After the rejected email the view clears its field drawables.
                    view.clearValidators()
                }
                400 -> view.showInvalidCardMessage()
                else -> view.showServerError()
            }
            else -> view.showGeneralNetworkError()
        }
        // Every failure is printed as well, whatever message was shown.
        throwable.printStackTrace()
    }
}
