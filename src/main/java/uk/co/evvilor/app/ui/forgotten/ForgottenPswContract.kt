/*
 * Defines the two sides of the forgotten-password screen. The Presenter checks the email input,
 * sends a PasswordResetRequest and supplies a partner logo. It drives the View's button state,
 * email label, validation errors, loading indicator and network error messages.
 */
package uk.co.evvilor.app.ui.forgotten

import android.graphics.Bitmap
import androidx.annotation.StringRes
import uk.co.evvilor.app.model.forgottenpsw.PasswordResetRequest
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface ForgottenPswContract {

    interface View : BaseView<Presenter> {

        fun enableSendPswButton()

        fun disableSendPswButton()

        fun clearValidators()

        fun showEmailLabel()

        fun hideEmailLabel()

        /**
         * Both arguments are Android string resource ids, not literal text.
         */
        fun showPopUp(@StringRes title: Int, @StringRes message: Int)

        fun showEmailError()

        fun hideEmailError()

        /**
         * When dontShowError is true, the validation result is recorded without showing an error
         * to the user.
         */
        fun setEmailValidated(isEmailValidated: Boolean, dontShowError: Boolean)

        fun hideLoading()

        fun showLoading()

        fun showGeneralNetworkError()

        fun showNoConnectionError()

        fun showTimeoutError()

        fun showServerError()
    }

    interface Presenter : BasePresenter<View> {
        fun setEmailLabel(email: CharSequence?)

        /**
         * dontShowError defaults to false, so a plain call checks the email and shows any error.
         */
        fun validateEmailRule(text: String,dontShowError: Boolean = false)

        fun resetPassword(passwordResetRequest: PasswordResetRequest)

        val partnerLogo: Bitmap?
    }
}
