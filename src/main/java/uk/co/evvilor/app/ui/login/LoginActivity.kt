/*
 * Runs the log-in screen. Field checks, labels, the button's colour and the remember-me flag live
 * here, while presenter.login does the request and calls back navigateTo, goBackIfModal or the
 * loading methods. Each watcher refreshes the button after every keystroke, and errors show only
 * when a field is left or the button is tapped. The startasmodal extra decides whether back closes
 * this screen or sends the whole task to the background.
 */
package uk.co.evvilor.app.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.login_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.forgotten.ForgottenPswActivity
import uk.co.evvilor.app.ui.signup.SignUpActivity
import uk.co.evvilor.app.util.commonfunction

/**
 * Log in with an email and a password. The fields are checked here: the email must look like an
 * address and the password must not be empty. The presenter signs in and maps the failures.
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * The presenter receives this activity under LOGIN_VIEW.
     */
    override val presenter: LoginContract.Presenter by inject { mapOf("LOGIN_VIEW" to this) }

    private var isModal = false

    init {
        screenName = AnalyticsKeys.loginScreen
    }

    companion object {
        /**
         * Starts log-in for result 667, as the other modal screens do. The context must be an
         * Activity; a null context starts nothing.
         */
        fun startAsModal(parent: String, context: Context?, asModal: Boolean = true): Unit? =
            (context as Activity?)?.startActivityForResult(Intent(context, LoginActivity::class.java)
                .putExtra("startasmodal", asModal)
                .putExtra(AnalyticsKeys.activityName, parent), 667)

        /**
         * Surrounding spaces are ignored, matching the trimmed email that login sends.
         */
        fun isValidEmail(text: String) = Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

        /**
         * Any character counts, so a password of spaces passes, and the password is sent
         * untrimmed.
         */
        fun isValidPassword(text: String) = text.isNotEmpty()
    }

    override fun getLayoutResId(): Int = R.layout.login_activity

    override fun setupViews() {
        // Read once per creation; a missing extra means not modal, and goBackIfModal chooses
        // between finish and moveTaskToBack from it.
        isModal = intent.getBooleanExtra("startasmodal", false)
        // Typing hides an error once the field passes; the error itself shows when the field is
        // left or the button tapped.
        email.addTextChangedListener(watcher {
            presenter.setEmailLabel(it)
            // This only hides. A passing value clears the error and sets the tick icon, while a
            // failing one leaves the current state until validateEmail runs.
            if (isValidEmail(it.toString())) hideEmailError()
        })
        password.addTextChangedListener(watcher {
            presenter.setPasswordLabel(it)
            if (isValidPassword(it.toString())) hidePasswordError()
        })
        email.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateEmail() }
        password.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) validatePassword() }
        login_btn.setOnClickListener {
            // Both checks run so that both errors show at once.
            val emailValid = validateEmail()
            // login gets the trimmed email and the password exactly as typed.
            if (validatePassword() && emailValid) {
                presenter.login(LoginRequest(email.text.toString().trim(), password.text.toString()))
            }
        }
        // Syncs the shared flag with the box's initial state before any change event fires.
        commonfunction.isRememberMe = checkboxRememberMe.isChecked
        checkboxRememberMe.setOnCheckedChangeListener { _, isChecked -> commonfunction.isRememberMe = isChecked }
        forgotten_psw.setOnClickListener {
            startActivity(Intent(this, ForgottenPswActivity::class.java).putExtra(AnalyticsKeys.activityName, screenName))
        }
        join_now.setOnClickListener { SignUpActivity.startAsModal(screenName, this, true, true) }
        back_arrow.setOnClickListener { onBackPressed() }
        // Sets the starting colour, which is grey when either field is empty on entry.
        updateLoginButton()
        presenter.start()
    }

    private fun watcher(onText: (CharSequence?) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onText(s)
            updateLoginButton()
        }
    }

    /**
     * Recomputed from both fields each time, so a valid email with an empty password stays grey.
     */
    private fun updateLoginButton() {
        if (isValidEmail(email.text.toString()) && isValidPassword(password.text.toString())) enableLoginButton()
        else disableLoginButton()
    }

    private fun validateEmail(): Boolean = isValidEmail(email.text.toString()).also {
        if (it) hideEmailError() else showEmailError()
    }

    private fun validatePassword(): Boolean = isValidPassword(password.text.toString()).also {
        if (it) hidePasswordError() else showPasswordError()
    }

    override fun navigateTo(view: String) {
        // Other destinations are ignored. RESULT_OK is set before finish so that the screen that
        // started this for result 667 sees a successful log-in.
        if (view == "APP_HOME") {
            AppHomeActivity.startFromModal(screenName, this, true)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun enableLoginButton() = setLoginButton(R.color.black)

    override fun disableLoginButton() = setLoginButton(R.color.gray_classic_opacity)

    private fun setLoginButton(background: Int) {
        login_btn.setBackgroundColor(ContextCompat.getColor(this, background))
        login_btn.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Clearing the icons is handed to the presenter along with both fields.
     */
    override fun clearValidators() = presenter.clearDrawables(email, password)

    override fun showEmailLabel() { email_label.visibility = View.VISIBLE }

    override fun hideEmailLabel() { email_label.visibility = View.INVISIBLE }

    override fun showPasswordLabel() { password_label.visibility = View.VISIBLE }

    override fun hidePasswordLabel() { password_label.visibility = View.INVISIBLE }

    override fun showEmailError() {
        email_error.visibility = View.VISIBLE
        email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_no_ic, 0)
    }

    override fun hideEmailError() {
        email_error.visibility = View.INVISIBLE
        // Hiding the error also shows the tick, so a valid email carries it once checked.
        email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_yes_ic, 0)
    }

    override fun showPasswordError() { password_error.visibility = View.VISIBLE }

    override fun hidePasswordError() { password_error.visibility = View.INVISIBLE }

    override fun showLoading() { loading_bar.visibility = View.VISIBLE }

    override fun hideLoading() { loading_bar.visibility = View.GONE }

    /**
     * recreate rebuilds the activity, which runs setupViews again with the same intent.
     */
    override fun restartLoginActivity() = recreate()

    override fun goBackIfModal() {
        // When not modal, the task goes to the background instead of this screen finishing.
        if (isModal) finish() else moveTaskToBack(true)
    }

    /**
     * Back is handed to the presenter; the system's default back handling never runs here.
     */
    override fun onBackPressed() = presenter.onBackPressed()

    override fun releaseViews() = Unit

    override fun onFragmentAttached(tag: String) = Unit

    override fun onFragmentDetached(tag: String) = Unit
}
