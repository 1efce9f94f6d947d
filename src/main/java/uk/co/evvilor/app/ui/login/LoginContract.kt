/*
 * Lets the login screen and its presenter work only through these interfaces. The presenter
 * controls field labels, validation errors, loading and error messages, and navigation. The view
 * passes back the text entered, login requests and back presses.
 */
package uk.co.evvilor.app.ui.login

import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.KeyboardListeningTextInputEditText
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

/**
 * Login contract for view and presenter
 */
interface LoginContract {

    interface View : BaseView<Presenter> {

        /**
         * The target is a String key; LoginPresenter passes "APP_HOME".
         */
        fun navigateTo(view: String)

        fun enableLoginButton()

        fun disableLoginButton()

        fun clearValidators()

        fun showEmailLabel()

        fun hideEmailLabel()

        fun showPasswordLabel()

        fun hidePasswordLabel()

        fun showEmailError()

        fun hideEmailError()

        fun showPasswordError()

        fun showTemporaryIssue()

        /**
         * Receives the lock time already formatted as a string.
         */
        fun showAccountLocked(minute: String)

        fun showInvalidLoginDetails()

        fun hidePasswordError()

        fun showLoading()

        fun hideLoading()

        fun showGeneralNetworkError()

        fun showNoConnectionError()

        fun showTimeoutError()

        fun showServerError()

        fun restartLoginActivity()

        fun goBackIfModal()

    }

    interface Presenter : BasePresenter<View> {

        fun setEmailLabel(email: CharSequence?)

        fun setPasswordLabel(password: CharSequence?)

        fun login(loginRequest: LoginRequest)

        /**
         * Either field may be null, and only the non-null ones are changed.
         */
        fun clearDrawables(email: KeyboardListeningEditText?, password: KeyboardListeningTextInputEditText?)

        fun onBackPressed()

    }
}
