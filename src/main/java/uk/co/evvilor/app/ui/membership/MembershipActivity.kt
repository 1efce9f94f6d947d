/*
 * Screen where the user enters a membership number or PIN. The entry is checked locally as it is
 * typed, and the raw text goes to the presenter when Continue is pressed. Text changes, IME key
 * events and focus loss all go through validateMembershipRule. Its result is kept in
 * isMembershipValidated and drives the continue button, the tick or cross icon on the field and
 * the error text. The presenter calls back through the MembershipContract.View methods to set the
 * validated state, toggle loading and the label, show dialogs and navigate by string key. When
 * this screen is opened as a modal, an OK result from any activity it started is passed up to the
 * caller and this screen closes.
 */
package uk.co.evvilor.app.ui.membership

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.membership_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.KeyImeChangeListener
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.signup.SignUpActivity

class MembershipActivity : BaseActivity(), MembershipContract.View {

    /**
     * Injected lazily, with this activity passed under the "MEMBERSHIP_VIEW" key so the presenter
     * is built with this view.
     */
    override val presenter: MembershipContract.Presenter by inject { mapOf("MEMBERSHIP_VIEW" to this) }
    override fun getLayoutResId(): Int = R.layout.membership_activity

    private var isModal = false
    private var isFromLogin = false

    /**
     * Last result of validateMembershipRule. It is updated on each text change and on focus loss,
     * and setUpMembershipUI reads it to choose between the tick and cross icons.
     */
    private var isMembershipValidated = false

    /**
     * Error text taken from the layout in onCreate, before the focus listener can replace it with
     * the required-field message. It is restored once the field has content again.
     */
    private var defaultErrorText: CharSequence? = null

    init {
        screenName = AnalyticsKeys.membershipScreen
    }

    companion object {

        /**
         * Starts this screen for a result with request code 667, so the caller's onActivityResult
         * receives what this screen sets. Returns null when context is null.
         */
        fun startAsModal(parent: String, context: Activity?, asModal: Boolean = true, isFromLogin: Boolean = true, isFromAccount: Boolean = true): Unit? =
            context?.startActivityForResult(Intent(context, MembershipActivity::class.java)
                    .putExtra("startasmodal", asModal)
                    .putExtra("isfromlogin", isFromLogin)
                    .putExtra("isfromaccount", isFromAccount)
                    .putExtra(AnalyticsKeys.activityName, parent),
                    667)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = getString(R.string.do_you_have_a_membership_number_or_pin)
        setScreenTitle(title)

        setContentView(getLayoutResId())
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Both flags default to false when the extras are missing, for example when the screen is
        // started from a plain intent.
        isModal = intent.getBooleanExtra("startasmodal", false)
        isFromLogin = intent.getBooleanExtra("isfromlogin", false)

        defaultErrorText = error.text

        // On an IME key event, shows the icon for the stored validity, and shows the error if the
        // field is empty or invalid.
        membership_number.setKeyImeChangeListener(object : KeyImeChangeListener {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                setUpMembershipUI(membership_number?.text.isNullOrEmpty())
            }
        })

        membership_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(newEditable: Editable?) {}

            override fun beforeTextChanged(newCharacterSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(newCharacterSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so the continue button follows the local rule as the
                // user types.
                membershipValidation()
            }
        })

        membership_number.setOnFocusChangeListener { _, isFocused ->
            if (isFocused) {
                membership_number.hint = null
                membership_label.visibility = View.VISIBLE
            } else {
                // Losing focus re-runs the rule on the current text instead of relying on the last
                // text change, then updates the icon and the error visibility.
                isMembershipValidated = validateMembershipRule(membership_number.text.toString())
                setUpMembershipUI(membership_number.text.isNullOrEmpty())

                // An empty field gets its hint back, hides the floating label and switches the
                // error to the required-field message. Any other value restores the saved default
                // message.
                if (membership_number.text.toString().isEmpty()) {
                    membership_number.setHint(R.string.login_email_hint)
                    membership_label.visibility = View.INVISIBLE
                    error.text = getString(R.string.this_is_a_required_field)
                } else {
                    error.text = defaultErrorText
                }
            }
        }

        // The local rule only decides whether this button is enabled; the value actually submitted
        // is the raw field text.
        continue_btn.setOnClickListener { presenter.validateMembership(membership_number.text.toString()) }

        close_modal.setOnClickListener { finish() }

        // Starts disabled because the field holds no valid value yet.
        disableContinueButton()
    }

    override fun setupViews() = Unit

    /**
     * While typing, a failing value only loses its icon, and the error visibility is left as it
     * was. The cross icon appears only through setUpMembershipUI or setMembershipValidated.
     */
    private fun membershipValidation() {
        isMembershipValidated = validateMembershipRule(membership_number?.text.toString())
        resetButtonStatus(isMembershipValidated)
        if (isMembershipValidated) {
            hideEmailError()
            setRuleValidationResult(membership_number, isMembershipValidated)
        } else {
            membership_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    private fun resetButtonStatus(isEmailValidated: Boolean) {
        if (isEmailValidated) {
            enableContinueButton()
        } else {
            disableContinueButton()
        }
    }

    private fun hideEmailError() {
        error.visibility = View.INVISIBLE
    }

    private fun setRuleValidationResult(view: EditText?, isValid: Boolean) {
        when (isValid) {
            true -> view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_yes_ic, 0)
            false -> view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_no_ic, 0)
        }
    }

    /**
     * Colours are resolved from resource ids through the given context, here always the
     * application context.
     */
    private fun setUpContinueButton(context: Context, isEnabled: Boolean, @ColorRes background: Int, @ColorRes textColor: Int) {
        continue_btn.isEnabled = isEnabled
        continue_btn.setBackgroundColor(ContextCompat.getColor(context, background))
        continue_btn.setTextColor(ContextCompat.getColor(context, textColor))

    }

    /**
     * isEmailEmpty is really the emptiness of the membership field. The icon always reflects the
     * stored validity, while the error shows for either an empty or an invalid value.
     */
    private fun setUpMembershipUI(isEmailEmpty: Boolean) {
        setRuleValidationResult(membership_number, isMembershipValidated)

        if (isEmailEmpty || !isMembershipValidated) {
            showEmailError()
        } else {
            hideEmailError()
        }
    }

    private fun showEmailError() {
        error.visibility = View.VISIBLE
    }

    /**
     * Accepts letters, digits and hyphens only, in either case, with at least four characters. The
     * ^ and $ anchors make find() match the whole string. For example, "ab-1" passes, "ab1" fails
     * on length and "ab 12" fails on the space.
     */
    private fun validateMembershipRule(membership: String): Boolean {

        val inputStr: CharSequence = membership
        val pattern = Pattern.compile("^[a-z0-9\\-]+\$", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(inputStr)

        return membership.length >= 4 && matcher.find()
    }


    override fun clearValidators() {
        // Removes any tick or cross icon from the field.
        membership_number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Applies a verdict from the presenter. A valid value shows the tick, hides the error and
     * enables the button. An invalid value always disables the button, and with dontShowError set
     * it leaves the icon and error as they are.
     */
    override fun setMembershipValidated(membershipNumberValidated: Boolean, dontShowError: Boolean) {
        when (membershipNumberValidated) {
            true -> {
                membership_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_yes_ic, 0)
                hideMembershipError()
                enableContinueButton()
            }
            false -> {
                if (!dontShowError) {
                    membership_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_no_ic, 0)
                    showMembershipError()
                }
                disableContinueButton()
            }
        }
    }

    override fun enableContinueButton() {
        // Enabled state is black with white text, and the disabled state below is grey with white
        // text.
        setUpContinueButton(applicationContext, true, R.color.black, R.color.white)
    }

    override fun disableContinueButton() {
        setUpContinueButton(applicationContext, false, R.color.gray_classic_opacity, R.color.white)
    }

    override fun showLoading() {
        loading_bar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading_bar.visibility = View.GONE
    }

    override fun showMembershipError() {
        error.visibility = View.VISIBLE
    }

    override fun hideMembershipError() {
        error.visibility = View.INVISIBLE
    }

    override fun showMembershipLabel() {
        membership_label.visibility = View.VISIBLE
    }

    override fun hideMembershipLabel() {
        membership_label.visibility = View.INVISIBLE
    }

    /**
     * Pressing OK goes back when the screen was opened from login. Otherwise it opens login and
     * closes this screen.
     */
    override fun showMembershipAssociatedPopup() {
        DialogFactory.showMessage(this,
                title = getString(R.string.membership_number_already_associated_title),
                message = getString(R.string.membership_number_already_associated_body),
                callOnOk = {
                    if (isFromLogin) {
                        navigateTo("BACK")
                    } else {
                        navigateTo("LOGIN_VIEW")
                    }
                },
                okButtonLabel = getString(R.string.ok),
                cancelButtonLabel = getString(R.string.cancel))
    }

    /**
     * Keys that match no branch do nothing. SIGN_UP_VIEW passes on this screen's isModal flag.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "SIGN_UP_VIEW" -> SignUpActivity.startAsModal(screenName, this, isModal)
            "LOGIN_VIEW" -> {
                LoginActivity.startAsModal(screenName, this)
                // Finishing right after starting login keeps this screen from staying under it in
                // the back stack.
                super.finish()
            }
            "BACK" -> onBackPressed()
            "BUY_MEMBERSHIP" -> BuyMembership(screenName, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked. While modal, any OK result is forwarded to the caller
        // and this screen closes; when not modal, results are ignored.
        if (isModal && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun releaseViews() = Unit

    override fun onFragmentAttached(tag: String) {

    }

    override fun onFragmentDetached(tag: String) {

    }

    /**
     * The title and message come from resources, while the package name shown is fetched through
     * the presenter.
     */
    override fun showInvalidMembershipErrorLloyds() {
        DialogFactory.showMessageRestriction(this,
                title = getString(R.string.invalid_membership_title),
                message = getString(R.string.invalid_membership_message_lloyd),
                packageName = presenter.getRestrictionText(clientName = "Lloyds", fieldName = "androidPackageId"))
    }

    override fun onResume() {
        // The loaded state is recorded before super.onResume runs.
        setScreenState(AnalyticsKeys.screenStateLoaded)
        super.onResume()
    }
}
