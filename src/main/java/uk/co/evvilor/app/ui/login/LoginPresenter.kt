/*
 * Runs the login flow. start sends an already logged-in user home, and login sends the request. On
 * success, the token is stored and the customer profile is fetched. Whether or not that fetch
 * works, the customer is stored, a CUSTOMER_LOGIN event is sent and the user goes home. Failures
 * are mapped by exception type and HTTP status to specific view messages. Every Rx subscription
 * goes through addDisposable, so it lives as long as the presenter.
 */
package uk.co.evvilor.app.ui.login

import com.google.gson.Gson
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import timber.log.Timber
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.event.Event
import uk.co.evvilor.app.model.event.EventData
import uk.co.evvilor.app.model.login.LoginError
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.model.login.LoginResponse
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.KeyboardListeningTextInputEditText
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class LoginPresenter(
    view: LoginContract.View,
    private val schedulers: RxSchedulers,
    private val webServiceLogin: DcgWebServiceLogin,
    private val dcgEventService: DcgEventService,
    private val preferences: Preferences
) : AbstractPresenter<LoginContract.View, LoginContract.Presenter>(), LoginContract.Presenter {

    override var view: LoginContract.View = view

    private var userEmail: String = ""

    /**
     * Set once at construction: true only when a stored token exists and is not empty. A later
     * login does not change it.
     */
    private val isUserLoggedIn: Boolean

    init {
        val usersToken = preferences.usersToken
        isUserLoggedIn = usersToken != null && usersToken.isNotEmpty()
    }

    override fun start() {
        // The two checks are independent, so one start call can both navigate home and restart the
        // activity.
        if (isUserLoggedIn) {
            view.navigateTo("APP_HOME")
        }
        // The activity restarts only when storing the default membership number returns true.
        if (commonfunction.storeDefaultMembershipNumber(preferences, preferences.defaultMembershup)) {
            view.restartLoginActivity()
        }
    }

    override fun setEmailLabel(email: CharSequence?) {
        if (email == null || email.isEmpty()) {
            view.hideEmailLabel()
        } else {
            view.showEmailLabel()
        }
    }

    override fun setPasswordLabel(password: CharSequence?) {
        if (password == null || password.isEmpty()) {
            view.hidePasswordLabel()
        } else {
            view.showPasswordLabel()
        }
    }

    override fun login(loginRequest: LoginRequest) {
        // The email is recorded before the request is sent, so it is set even if the login fails.
        userEmail = loginRequest.email
        // Loading appears on subscribe and disappears on either success or error, because
        // doOnEvent runs for both.
        addDisposable {
            webServiceLogin.login(loginRequest)
                .applyUiSchedulers(schedulers)
                .doOnSubscribe { view.showLoading() }
                .doOnEvent { _, _ ->
                    view.hideLoading()
                }
                .subscribe({ onSuccess(it) },
                    { onFailure(it) })
        }

    }

    override fun clearDrawables(
        email: KeyboardListeningEditText?,
        password: KeyboardListeningTextInputEditText?
    ) {
        email?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        password?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    override fun onBackPressed() {
        view.goBackIfModal()
    }

    /**
     * The customer may be null and is stored as given. The event call is not awaited, so
     * navigation happens straight away.
     */
    private fun continueToMain(customer: Customer?) {
        preferences.storeCustomer(customer)
        sendEvent(commonfunction.getCustomerID(preferences))
        view.navigateTo("APP_HOME")
    }

    private fun onSuccess(loginResponse: LoginResponse) {
        // The token is stored before the customer fetch starts.
        preferences.setUsersToken(loginResponse)

        addDisposable {
            webServiceLogin.getCustomer()
                .applyUiSchedulers(schedulers)
                .doOnSubscribe { view.showLoading() }
                .doOnEvent { _, _ -> view.hideLoading() }
                .subscribe({
                    continueToMain(it)
                },
                    { continueToMain(null) })
        }
    }

    /**
     * Maps each failure to one message. Unknown host means no connection, and a socket timeout
     * means timeout. For HTTP errors, 401, 500, 502 and 503 show a temporary issue, 400 shows
     * invalid details, 403 is decoded below, and any other code shows a server error. All other
     * exceptions show a general network error.
     */
    private fun onFailure(throwable: Throwable) {
        when {
            throwable is UnknownHostException -> {
                view.showNoConnectionError()
            }
            throwable is SocketTimeoutException -> {
                view.showTimeoutError()
            }
            // Validators are cleared for codes 400, 401, 403, 500, 502 and 503, but not for other
            // codes.
            throwable is HttpException -> {
                when (throwable.code()) {
                    401 -> {
                        view.showTemporaryIssue()
                        view.clearValidators()
                    }
                    500 -> {
                        view.showTemporaryIssue()
                        view.clearValidators()
                    }
                    502 -> {
                        view.showTemporaryIssue()
                        view.clearValidators()
                    }
                    503 -> {
                        view.showTemporaryIssue()
                        view.clearValidators()
                    }
                    400 -> {
                        view.showInvalidLoginDetails()
                        view.clearValidators()
                    }

                    403 -> {
                        // If reading the body fails, the message is null. If parsing fails,
                        // errorResponse is null, which leads to the invalid-details message.
                        val message =
                            try { throwable.response()?.errorBody()?.string() } catch (e: Exception) { null }
                        val errorResponse = try { Gson().fromJson(message, LoginError::class.java) } catch (e: Exception) { null }
                        if (errorResponse != null) {
                            if (errorResponse.accountLocked != null) {
                                // Example: accountLocked true with accountLockedUntil set shows
                                // the lock time from getTimeDifference. If accountLocked is false,
                                // or the until time is missing, invalid details are shown instead.
                                if (errorResponse.accountLocked!! && errorResponse.accountLockedUntil != null) {
                                    val minute =
                                        commonfunction.getTimeDifference(errorResponse.accountLockedUntil!!)
                                    view.showAccountLocked(minute)
                                } else {
                                    view.showInvalidLoginDetails()
                                }
                            } else {
                                view.showInvalidLoginDetails()
                            }

                        } else {
                            view.showInvalidLoginDetails()
                        }
                        view.clearValidators()
                    }
                    else -> view.showServerError()
                }
            }
            else -> {
                view.showGeneralNetworkError()
            }
        }

        // The stack trace is printed for every failure, after the message is shown.
        throwable.printStackTrace()
    }

    private fun sendEvent(membershipReference: String?) {

        // A null membership reference is sent as an empty objectId.
        val data = EventData(objectId = membershipReference ?: "")
        val event = Event(event = "CUSTOMER_LOGIN", data = data)
        Timber.d(" Login Event API call start with $event")
        addDisposable {
            dcgEventService.sendEvent(event)
                .applyUiSchedulers(schedulers)
                .subscribe({ onEventSuccess() },
                    { throwable -> onEventFail(throwable) })
        }

    }

    /**
     * A failed event is only logged and does not affect the login.
     */
    private fun onEventFail(throwable: Throwable) {
        Timber.d(" Login Event API call Fail ${throwable.message}")
    }

    private fun onEventSuccess() {
        Timber.d(" Login Event API call Success")
    }

}
