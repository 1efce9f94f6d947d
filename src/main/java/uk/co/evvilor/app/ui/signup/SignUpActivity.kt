/*
 * Builds the sign-up form and keeps the continue button in step with it: each text watcher, the
 * terms checkbox and the marketing choice ask the presenter to check input, and the presenter
 * answers through showFieldError, hideFieldError and updatePasswordFieldStatus. Those callbacks
 * record which checks passed, in validFields and isPasswordValidated, and updateContinueButton
 * hands that state back to the presenter, which enables or disables the button. On continue,
 * signUp builds a free or membership request from the trimmed fields, and the presenter calls
 * navigateTo when the account exists.
 */
package uk.co.evvilor.app.ui.signup

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.sign_up_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.membership.Membership
import uk.co.evvilor.app.model.signup.SignUpRequest
import uk.co.evvilor.app.model.signup.SignUpRequestFree
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.termcondition.TermConditionActivity

/**
 * Creates an account: free (from the hub or log-in) or with the membership number that the
 * membership check stored. The presenter checks each field; this screen keeps which ones passed.
 */
class SignUpActivity : BaseActivity(), SignUpContract.View {

    /**
     * The presenter comes from Koin; the lambda hands this activity over under the key
     * SIGN_UP_VIEW so the presenter can call back into it.
     */
    override val presenter: SignUpContract.Presenter by inject { mapOf("SIGN_UP_VIEW" to this) }

    /**
     * Read from the launch intent in setupViews, so it is false until then.
     */
    private var isModal = false
    /**
     * Chooses between the free and the membership request in signUp, and which terms the popups
     * show.
     */
    private var isFreeSignup = false
    /**
     * Set only by updatePasswordFieldStatus; it is true only when all four password rules pass.
     */
    private var isPasswordValidated = false
    /**
     * Becomes true on the first tap of either marketing option and never resets, because either
     * answer counts as a choice.
     */
    private var isMarketingChosen = false

    /** The error views whose field passed its check. */
    private val validFields = HashSet<Int>()

    /**
     * Sets the analytics screen name at construction, before any lifecycle callback runs.
     */
    init {
        screenName = AnalyticsKeys.signupScreen
    }

    /**
     * Callers wait for request code 667; navigateTo sets RESULT_OK before this screen closes.
     */
    companion object {
        /** Starts sign-up for result 667; free is a sign-up without a membership. */
        fun startAsModal(parent: String, context: Activity?, asModal: Boolean = true, free: Boolean = false): Unit? =
            context?.startActivityForResult(Intent(context, SignUpActivity::class.java)
                .putExtra("startasmodal", asModal)
                .putExtra("freesignup", free)
                .putExtra(AnalyticsKeys.activityName, parent), 667)
    }

    /**
     * BaseActivity inflates this layout; the synthetic view references used below resolve against
     * it.
     */
    override fun getLayoutResId(): Int = R.layout.sign_up_activity

    override fun setupViews() {
        // Both flags default to false, so a plain launch is a non-modal membership sign-up.
        isModal = intent.getBooleanExtra("startasmodal", false)
        isFreeSignup = intent.getBooleanExtra("freesignup", false)
        // The terms fetch is asynchronous and saves its result in preferences, so the next line
        // reads whatever terms preferences already hold.
        if (isFreeSignup) presenter.callFreeSignupTerm()
        // The checkbox keeps its layout text unless the presenter returns some non-empty terms
        // text.
        presenter.viewTermandConditionCheckboxtext().takeIf { it.isNotEmpty() }?.let { terms_conditions.text = it }

        watch(first_name, first_name_label) { presenter.validateField(first_name, first_name_error) }
        watch(last_name, last_name_label) { presenter.validateField(last_name, last_name_error) }
        // Editing the email can break or restore its match with the confirmation, so the match is
        // checked again here.
        watch(email, email_label) {
            presenter.validateField(email, email_error)
            checkEmailsMatch()
        }
        watch(verify_email, verify_email_label) { checkEmailsMatch() }
        // Both password fields get the show/hide toggle before their watchers are added.
        presenter.setPasswordField(passwordSignup, password_layout_signup)
        presenter.setPasswordField(confirm_passwordSignup, confirm_password_layout_signup)
        // The password field has no floating label, so null is passed and no label is shown or
        // hidden.
        watch(passwordSignup, null) {
            presenter.validatePassword(passwordSignup)
            checkPasswordsMatch()
        }
        // The confirmation only needs comparing with the password; its strength is judged on the
        // password field.
        watch(confirm_passwordSignup, confirm_password_label) { checkPasswordsMatch() }

        terms_conditions_checkbox.setOnCheckedChangeListener { _, isChecked ->
            presenter.setTermConditionAcceptStatus(isChecked)
            updateContinueButton()
        }
        // The link text opens the terms in a dialog and the title opens them on a full screen;
        // both pass the same terms body.
        terms_conditions.setOnClickListener { DialogFactory.showTerms(this, presenter.viewtermandconditionpopup(isFreeSignup)) }
        terms_title.setOnClickListener { TermConditionActivity.startFromModal(this, presenter.viewtermandconditionpopup(isFreeSignup)) }
        marketing_layout_yes.setOnClickListener { setMarketing(true) }
        marketing_layout_no.setOnClickListener { setMarketing(false) }

        continue_btn.setOnClickListener { signUp() }
        back_arrow.setOnClickListener { finish() }
        // The button starts off and is enabled only when every check reported through
        // updateContinueButton passes.
        disableContinueButton()
    }

    /**
     * On each edit the label shows only while the field has text, then the field's check runs
     * before the button update, so the button sees the result of this edit.
     */
    private fun watch(field: EditText, label: TextView?, check: () -> Unit) {
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                label?.let { if (s.isNullOrEmpty()) hideLabel(it) else showLabel(it) }
                check()
                updateContinueButton()
            }
        })
    }

    private fun checkEmailsMatch() {
        val matched = verify_email.text.toString().trim().equals(email.text.toString().trim(), true)
        presenter.setEmailVerify(matched)
        if (matched) hideFieldError(verify_email_error) else {
            validFields.remove(verify_email_error.id)
            // A mismatch always drops the confirmation from validFields, but the error is shown
            // only once something is typed.
            if (verify_email.text.isNotEmpty()) showFieldError(verify_email_error)
        }
    }

    private fun checkPasswordsMatch() {
        // Compared exactly, without trimming or ignoring case.
        val matched = confirm_passwordSignup.text.toString() == passwordSignup.text.toString()
        presenter.setConfirmPasswordMatch(matched)
        if (matched) hideFieldError(confirm_password_error) else {
            validFields.remove(confirm_password_error.id)
            if (confirm_passwordSignup.text!!.isNotEmpty()) showFieldError(confirm_password_error)
        }
    }

    private fun setMarketing(optIn: Boolean) {
        isMarketingChosen = true
        presenter.setMarketingConsentStatus(optIn)
        image_marketing_yes.setImageResource(if (optIn) R.drawable.radio_checked else R.drawable.radio_unchecked)
        image_marketing_no.setImageResource(if (optIn) R.drawable.radio_unchecked else R.drawable.radio_checked)
        updateContinueButton()
    }

    /**
     * The eight values go in the order of the presenter's continueButtonStatus parameters, so
     * reordering either side changes which check gates which field.
     */
    private fun updateContinueButton() = presenter.continueButtonStatus(
        first_name_error.id in validFields,
        last_name_error.id in validFields,
        email_error.id in validFields,
        isPasswordValidated,
        confirm_password_error.id in validFields,
        terms_conditions_checkbox.isChecked,
        verify_email_error.id in validFields,
        isMarketingChosen
    )

    private fun signUp() {
        val first = first_name.text.toString().trim()
        val last = last_name.text.toString().trim()
        val mail = email.text.toString().trim()
        // Unlike the other fields the password is not trimmed, so it is sent exactly as typed and
        // matches what validatePassword checked.
        val password = passwordSignup.text.toString()
        if (isFreeSignup) {
            presenter.signUpForFree(SignUpRequestFree(first, last, mail, password, true,
                presenter.freeSignupTermsIdAccepted, presenter.marketingOptInStatus))
        } else {
            presenter.signUp(SignUpRequest(first, last, mail, password, Membership(presenter.membershipNumber), true,
                presenter.marketingOptInStatus, presenter.termsIdAccepted))
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space, so the form does not shift as labels
     * appear.
     */
    override fun showLabel(view: TextView) { view.visibility = View.VISIBLE }

    override fun hideLabel(view: TextView) { view.visibility = View.INVISIBLE }

    override fun enableContinueButton() = setContinueButton(true, R.color.black)

    override fun disableContinueButton() = setContinueButton(false, R.color.gray_classic_opacity)

    /**
     * Only the background changes between the two states; the text stays white.
     */
    private fun setContinueButton(isEnabled: Boolean, background: Int) {
        continue_btn.isEnabled = isEnabled
        continue_btn.setBackgroundColor(ContextCompat.getColor(this, background))
        continue_btn.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /** The email is held already: the service's message shows in a dialog. */
    override fun showUserExistsErrorMessage(body: String) = showUserExistsError("", body)

    /**
     * Strips any compound drawables from the name and email fields after a rejected email.
     */
    override fun clearValidators() = presenter.clearDrawables(first_name, last_name, email, verify_email)

    /**
     * Validity is tracked by error view id, so showing an error also marks that field as failed; a
     * null view does nothing.
     */
    override fun showFieldError(errorView: TextView?) {
        errorView ?: return
        errorView.visibility = View.VISIBLE
        validFields.remove(errorView.id)
    }

    /**
     * Hiding an error is what marks a field as passed for updateContinueButton.
     */
    override fun hideFieldError(errorView: TextView?) {
        errorView ?: return
        errorView.visibility = View.INVISIBLE
        validFields.add(errorView.id)
    }

    /**
     * Only "APP_HOME" is handled and any other value is ignored; the result is set before finish
     * so the caller receives RESULT_OK.
     */
    override fun navigateTo(view: String) {
        if (view == "APP_HOME") {
            AppHomeActivity.startFromModal(screenName, this, true)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /** The indicator names the first rule the password still breaks. */
    override fun updatePasswordFieldStatus(
        hasMin8Characters: Boolean,
        hasNoWhiteSpaces: Boolean,
        hasUpperAndLowerCaseCharacters: Boolean,
        containAtLeastOneDigitOrSpecialCharacter: Boolean
    ) {
        // Feeds updateContinueButton; the next password edit calls updateContinueButton right
        // after this.
        isPasswordValidated = hasMin8Characters && hasNoWhiteSpaces && hasUpperAndLowerCaseCharacters &&
                containAtLeastOneDigitOrSpecialCharacter
        // For example "abc" shows the length message even though it also lacks an upper-case
        // letter.
        password_valid_indicator.setText(when {
            !hasMin8Characters -> R.string.minimum_8_characters_long_error
            !hasNoWhiteSpaces -> R.string.no_spaces_error
            !hasUpperAndLowerCaseCharacters -> R.string.include_both_lower_and_upper_case_characters_error
            !containAtLeastOneDigitOrSpecialCharacter -> R.string.include_at_least_one_number_or_symbol_error
            else -> R.string.valid_password_signup
        })
    }

    override fun showLoading() { loading_bar.visibility = View.VISIBLE }

    override fun hideLoading() { loading_bar.visibility = View.GONE }

    /**
     * Removes every cookie the WebView's CookieManager holds; the completion callback is ignored.
     */
    override fun clearWebCache() = CookieManager.getInstance().removeAllCookies {}

    override fun releaseViews() = Unit

    override fun onFragmentAttached(tag: String) = Unit

    override fun onFragmentDetached(tag: String) = Unit
}
