/*
 * Runs the screen where a user types a membership number and activates a card, and keeps the
 * input's state in step with an injected presenter. Every edit, focus loss, IME key event and Done
 * action sends the current text to the presenter for validation. The presenter answers through the
 * view methods here: the tick or cross icon, the error and label visibility, the continue button
 * state, and routing through navigateTo. onCreate must read the launch extras before setUpView
 * wires the listeners. In modal mode the activity passes RESULT_OK back to whatever started it.
 */
package uk.co.evvilor.app.ui.addcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.add_card_layout.*

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.KeyImeChangeListener
import uk.co.evvilor.app.ui.KeyboardListeningEditText
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.MainActivity

class AddCardActivity : BaseActivity(), AddCardContract.View {

    /**
     * Assigned at construction, so screenName is already set when it is passed as the parent name
     * to LoginActivity and MainActivity.
     */
    init {
        screenName = AnalyticsKeys.addCardScreen
    }

    /**
     * Resolved lazily on first access, with this activity passed in the parameter map under
     * "ADD_CARD_VIEW" so the presenter is bound to this view.
     */
    override val presenter: AddCardContract.Presenter by inject {
        mapOf("ADD_CARD_VIEW" to this)
    }

    /**
     * Comes from the "startasmodal" extra. It is passed on to LoginActivity and controls whether
     * onActivityResult forwards RESULT_OK.
     */
    private var isModal = false
    /**
     * Comes from the "fromdiscoverdetails" extra. A missing extra becomes the text "null" through
     * toString, and only "from_account_screen" changes navigation.
     */
    private var isFrom: String = ""

    override fun getLayoutResId() = R.layout.add_card_layout

    override fun setupViews() {
    }

    override fun releaseViews() {}

    /**
     * Sets the enabled flag and both colours together, resolving the colour resource IDs against
     * the given context.
     */
    private fun setUpContinueButton(context: Context, isEnabled: Boolean, @ColorRes background: Int, @ColorRes textColor: Int) {
        activate_card_button.isEnabled = isEnabled
        activate_card_button.setBackgroundColor(ContextCompat.getColor(context, background))
        activate_card_button.setTextColor(ContextCompat.getColor(context, textColor))
    }

    private fun setUpView() {
        val activity = this@AddCardActivity

        membership_number.setKeyImeChangeListener(object : KeyImeChangeListener {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                presenter.validateMembershipRule(membership_number.text.toString())
            }
        })

        membership_number.setOnFocusChangeListener { v, hasFocus ->
            if (v is EditText && !hasFocus) {
                presenter.validateMembershipRule(v.text.toString())
            }
        }

        // Returning false leaves the action unconsumed, so the keyboard's default Done handling
        // still runs after validation.
        membership_number.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.validateMembershipRule((v as EditText).text.toString())
            }
            false
        }

        membership_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // On every keystroke the label is updated and validation runs with dontShowError true.
            // Partial input therefore only clears the icon and disables the button, with no error
            // text until focus is lost or Done is pressed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setMembershipLabel(s)
                presenter.validateMembershipRule(membership_number.text.toString(),true)
            }
        })

        // The button starts disabled and is enabled only by a successful setMembershipValidated.
        disableContinueButton()

        activate_card_button.setOnClickListener {
            presenter.activateCard(membership_number.text.toString())
        }

        back_button.setOnClickListener {
            activity.finish()
        }


        // A non-null partner logo selects the partner header. When it is null, the bitmap is
        // cleared and the normal header is shown instead.
        presenter.partnerLogo?.let {
            logo_partner.setImageBitmap(it)
            linear_layout_partner_logo.visibility = LinearLayout.VISIBLE
            linear_layout_normal.visibility = LinearLayout.GONE
        } ?: run {
            logo_partner.setImageBitmap(null)
            linear_layout_partner_logo.visibility = LinearLayout.GONE
            linear_layout_normal.visibility = LinearLayout.VISIBLE
        }
    }

    override fun clearValidators() {
        membership_number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    override fun clearWebCache() {
        // Removes cookies asynchronously, and the empty callback ignores the result.
        CookieManager.getInstance().removeAllCookies {}
    }

    override fun disableContinueButton() {
        setUpContinueButton(applicationContext, false, R.color.gray_classic_opacity, R.color.login_text_gray)
    }

    override fun enableContinueButton() {
        setUpContinueButton(applicationContext, true, R.color.gold, R.color.white)
    }

    override fun hideLoading() {
        loading_bar.visibility = FrameLayout.GONE
    }

    override fun hideMembershipError() {
        error.visibility = TextView.INVISIBLE
    }

    override fun hideMembershipLabel() {
        membership_label.visibility = TextView.INVISIBLE
    }

    /**
     * Keys are plain strings sent by the presenter, and any key not listed here is ignored.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "LOGIN_VIEW" -> {
                LoginActivity.startAsModal(screenName, this, isModal)
            }
            "DISCOVER_DETAILS_VIEW" -> {
                // Only when opened from the account screen does this first start MainActivity. In
                // every case this screen then closes.
                if (isFrom == "from_account_screen") {
                    MainActivity.startFromModal(screenName, this, false, 0)
                }
                finish()
            }
            "CLOSE_PAGE" -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // In modal mode, any child returning RESULT_OK closes this screen with RESULT_OK as well,
        // so the original caller sees success. Other results are ignored.
        if (isModal && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the previous screen and the title are set before base
        // setup. An absent extra is stored as "null".
        AnalyticsKeys.Value.previousScreen = intent.getStringExtra(AnalyticsKeys.activityName).toString()
        setScreenTitle(getString(R.string.welcome_to_the_club))
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The layout is set before setUpView, because the synthetic view references need the
        // inflated layout.
        setContentView(getLayoutResId())
        intent?.let {
            isModal = it.getBooleanExtra("startasmodal", false)
            isFrom = it.getStringExtra("fromdiscoverdetails").toString()
        }
        setUpView()
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun onResume() {
        // The loaded state is recorded before super.onResume runs.
        setScreenState(AnalyticsKeys.screenStateLoaded)
        super.onResume()
    }

    override fun setMembershipValidated(isMembershipNumberValidated: Boolean, dontShowError: Boolean) {
        // A valid number shows the tick icon, hides the error and enables the button.
        if (isMembershipNumberValidated) {
            membership_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.membership_yes_white, 0)
            hideMembershipError()
            enableContinueButton()
        } else {
            // With dontShowError the icon is only cleared, and the button is still disabled.
            if (!dontShowError) {
                membership_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_no_ic, 0)
                showMembershipError()
            } else clearValidators()
            disableContinueButton()
        }
    }


    override fun showLoading() {
        loading_bar.visibility = FrameLayout.VISIBLE
    }

    override fun showMembershipAssociatedPopup() {
        // Only OK has a callback, and it routes to the login screen through navigateTo.
        DialogFactory.showMessage(this,
                title = getString(R.string.membership_number_already_associated_title),
                message = getString(R.string.membership_number_already_associated_body),
                callOnOk = {
                    navigateTo("LOGIN_VIEW")
                },
                okButtonLabel = getString(R.string.ok),
                cancelButtonLabel = getString(R.string.cancel))
    }

    override fun showMembershipError() {
        error.visibility = TextView.VISIBLE
    }

    override fun showMembershipLabel() {
        membership_label.visibility = TextView.VISIBLE
    }

    companion object {
        /**
         * Launches with startActivityForResult so the caller receives the result that
         * onActivityResult forwards. It returns null without launching when context is null, and
         * the defaults open the screen as modal.
         */
        fun startAsModal(parent: String, context: Activity?, asModal: Boolean = true, asDiscoverDetails: String = "FROM_DISCOVER_DETAILS"): Unit? =
            context?.startActivityForResult(
                    Intent(context, AddCardActivity::class.java)
                            .putExtra("startasmodal", asModal)
                            .putExtra("fromdiscoverdetails", asDiscoverDetails)
                            .putExtra(AnalyticsKeys.activityName, parent),
                    667)
    }
}
