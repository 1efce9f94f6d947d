/*
 * Drives the forgotten-password screen as the view half of its presenter. The text watcher, focus
 * loss, Done and send all route the email through presenter.validateEmailRule, which calls back
 * setEmailValidated to set the icon, the error and the button colour. A valid send posts a
 * PasswordResetRequest carrying the trimmed email and the reset URL string. The presenter then
 * shows loading and ends with showPopUp or an error.
 */
package uk.co.evvilor.app.ui.forgotten

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.forgotten_psw_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.forgottenpsw.PasswordResetRequest
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory

/**
 * Asks for a password-reset link for an email. Typing only toggles the send button; leaving the
 * field, Done or a tap on send shows the error for an invalid address.
 */
class ForgottenPswActivity : BaseActivity(), ForgottenPswContract.View {

    /**
     * The presenter receives this activity under the FORGOTTEN_PSW parameter, so the injection
     * must keep that key.
     */
    override val presenter: ForgottenPswContract.Presenter by inject { mapOf("FORGOTTEN_PSW" to this) }

    /**
     * Written only by setEmailValidated. The send button reads it right after asking the presenter
     * to validate.
     */
    private var isEmailValidated = false

    init {
        screenName = AnalyticsKeys.forgottenPswScreen
    }

    override fun getLayoutResId(): Int = R.layout.forgotten_psw_activity

    override fun setupViews() {
        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                presenter.setEmailLabel(s)
                // The true flag makes an invalid address just clear the icon, so the error never
                // appears mid-typing. A valid address still gets the tick and enables send.
                presenter.validateEmailRule(email.text.toString(), true)
            }
        })
        email.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) presenter.validateEmailRule(email.text.toString()) }
        email.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) presenter.validateEmailRule(email.text.toString())
            // Returning false leaves the Done key's default handling in place.
            false
        }
        send_psw.setOnClickListener {
            // The presenter calls setEmailValidated synchronously, so isEmailValidated is current
            // by the next line. For example, typing "a@b" and tapping send shows the error and
            // sends nothing.
            presenter.validateEmailRule(email.text.toString())
            if (isEmailValidated) {
                presenter.resetPassword(PasswordResetRequest(email.text.toString().trim(), getString(R.string.reset_pwd_url)))
            }
        }
        back_arrow.setOnClickListener { finish() }
        // With a partner logo stored, the partner layout replaces the normal one.
        presenter.partnerLogo?.let {
            logo_partner.setImageBitmap(it)
            linear_layout_partner_logo.visibility = LinearLayout.VISIBLE
            linear_layout_normal.visibility = LinearLayout.GONE
        }
        // Send starts greyed until the first validation.
        disableSendPswButton()
        presenter.start()
    }

    override fun navigateTo(view: String) = Unit

    override fun enableSendPswButton() = setSendButton(R.color.black)

    override fun disableSendPswButton() = setSendButton(R.color.gray_classic_opacity)

    /** Colours only, as on log in: a tap on send still validates and shows the error. */
    private fun setSendButton(background: Int) {
        send_psw.setBackgroundColor(ContextCompat.getColor(this, background))
        send_psw.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun clearValidators() = email.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

    override fun showEmailLabel() { email_label.visibility = View.VISIBLE }

    override fun hideEmailLabel() { email_label.visibility = View.INVISIBLE }

    /** The confirmation; closing it leaves the screen. */
    override fun showPopUp(title: Int, message: Int) =
        DialogFactory.showMessage(this, getString(title), getString(message), onDismiss = { finish() })

    override fun showEmailError() { email_error.visibility = View.VISIBLE }

    override fun hideEmailError() { email_error.visibility = View.INVISIBLE }

    /**
     * dontShowError only matters when the address is invalid: true clears the icon silently, while
     * false shows the cross and the error text. Either way, send turns grey.
     */
    override fun setEmailValidated(isEmailValidated: Boolean, dontShowError: Boolean) {
        this.isEmailValidated = isEmailValidated
        if (isEmailValidated) {
            email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_yes_ic, 0)
            hideEmailError()
            enableSendPswButton()
        } else {
            if (!dontShowError) {
                email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_no_ic, 0)
                showEmailError()
            } else clearValidators()
            disableSendPswButton()
        }
    }

    override fun showLoading() { loading_bar.visibility = View.VISIBLE }

    override fun hideLoading() { loading_bar.visibility = View.GONE }

    override fun releaseViews() = Unit

    override fun onFragmentAttached(tag: String) = Unit

    override fun onFragmentDetached(tag: String) = Unit
}
