/*
 * Holds the forgotten-password logic behind ForgottenPswActivity. Validation and label choices are
 * decided here and pushed back through the view. The reset call runs through the given schedulers,
 * with loading shown for its length.
 */
package uk.co.evvilor.app.ui.forgotten

import android.graphics.Bitmap
import android.util.Patterns
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.forgottenpsw.PasswordResetRequest
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

/**
 * Validates the email and asks the login service to send a password-reset link to it.
 */
class ForgottenPswPresenter(
    override var view: ForgottenPswContract.View,
    private val schedulers: RxSchedulers,
    private val dcgWebServiceLogin: DcgWebServiceLogin,
    private val preferences: Preferences
) : AbstractPresenter<ForgottenPswContract.View, ForgottenPswContract.Presenter>(),
    ForgottenPswContract.Presenter {

    override val partnerLogo: Bitmap?
        get() = preferences.getpartnetlogo()

    override fun start() {
    }

    override fun setEmailLabel(email: CharSequence?) {
        // A null or empty text hides the floating label; any character, even a space, shows it.
        if (email == null || email.isEmpty()) view.hideEmailLabel() else view.showEmailLabel()
    }

    override fun validateEmailRule(text: String, dontShowError: Boolean) {
        view.setEmailValidated(Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches(), dontShowError)
    }

    override fun resetPassword(passwordResetRequest: PasswordResetRequest) {
        addDisposable {
            // doOnEvent runs on success and on error alike, so loading hides before the popup or
            // the error message appears.
            dcgWebServiceLogin.resetPassword(passwordResetRequest)
                .applyUiSchedulers(schedulers)
                .doOnSubscribe { view.showLoading() }
                .doOnEvent { view.hideLoading() }
                .subscribe({ view.showPopUp(R.string.reset_password_title, R.string.reset_password_message) },
                    { onFailure(it) })
        }
    }

    /**
     * An unknown host means no connection, a socket timeout means a timeout, and an HttpException
     * means a non-2xx reply. Anything else gets the general message.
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
}
