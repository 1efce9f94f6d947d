/*
 * Shows the login and sign-up hub and routes to each entry screen by a string key. Its four
 * buttons call navigateTo directly. The injected presenter decides on start whether to jump to the
 * app home or to a screen named by a stored deep link. A caller can also pass a key in the
 * navigateTo extra, which onCreate replays once the buttons are bound.
 */
package uk.co.evvilor.app.ui.loginsignup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.forceupdate.ForceUpdate
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.forgotten.ForgottenPswActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.signup.SignUpActivity
import uk.co.evvilor.app.ui.welcome.WelcomeActivity

class LoginSignupActivity : BaseActivity(), LoginSignupContract.View {

    companion object {
        private const val navigateToView = "navigateTo"
        /**
         * Starts the hub for a result with request code 667, so the caller's onActivityResult sees
         * it on return; with navigateTo left as "" the hub opens on its own buttons.
         */
        fun startAsModal(parent: String, context: Activity?, asModal: Boolean = true, navigateTo: String = "") =
            context?.startActivityForResult(Intent(context, LoginSignupActivity::class.java)
                    .putExtra("startasmodal", asModal)
                    .putExtra(navigateToView, navigateTo)
                    .putExtra(AnalyticsKeys.activityName, parent), 667)
    }

    /**
     * Koin builds the presenter on first access, so the presenter's loggedIn snapshot is taken
     * then, not when the activity is constructed.
     */
    override val presenter: LoginSignupContract.Presenter by inject { mapOf("LOGIN_SIGNUP_VIEW" to this) }

    override fun getLayoutResId(): Int {
        return R.layout.login_signup_activity
    }


    override fun setupViews() {
        // A link that opened the app (the manifest's evvilor: scheme) is kept for the presenter.
        intent.data?.let { DeepLinkFunction.setDeepLinkData(it) }
        // Runs after the link is stored so that start can read it and choose a destination.
        presenter.start()
    }

    override fun navigateTo(view: String) {
        // Keys not listed here fall through silently. Only APP_HOME finishes the hub; every other
        // route leaves it on the back stack to return to.
        when (view) {
            "WELCOME_VIEW" -> WelcomeActivity.startAsModal("LOGIN_SIGNUP_VIEW", this)
            "SIGN_UP_VIEW" -> SignUpActivity.startAsModal(screenName, this, true, true)
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, this, true)
            "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(screenName, this, true)
            "FORGOTTEN_PSW" -> this.startActivity(Intent(this, ForgottenPswActivity::class.java).putExtra(AnalyticsKeys.activityName, screenName))
            "DISCOVER_VIEW" -> MainActivity.startFromModal(screenName, this,true, 1)
            "APP_HOME" -> {
                AppHomeActivity.startFromModal(screenName, this, true, 1)
                finish()
            }
        }
    }

    override fun releaseViews() {
    }

    override fun onBackPressed() {
        // Moves the whole task to the background rather than finishing the hub and returning to
        // the previous activity.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_signup_activity)
        // Must follow setContentView: before the layout exists findViewById returns null, and the
        // non-null TextView calls would throw.
        setupView()
        when {
            // A missing extra (a link that opens the hub) reads as null, passes this check and
            // becomes "", which navigateTo ignores.
            intent.getStringExtra(navigateToView) != "" -> {
                navigateTo(intent.getStringExtra(navigateToView).orEmpty())
            }
        }
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onResume() {
        super.onResume()
        // isUserLoggedIn is fixed when the presenter is built, so a login made in another screen
        // does not stop this check on later resumes.
        if (!presenter.isUserLoggedIn) ForceUpdate.checkUpdate(this, presenter.getAppConfiguration())
    }

    fun openFindOutMore() {
        navigateTo("WELCOME_VIEW")
    }

    fun setupView() {
        // Asks for dark status bar icons; the assignment replaces any other system UI flags set
        // earlier.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<TextView>(R.id.buttonLogin).setOnClickListener { navigateTo("LOGIN_VIEW") }
        findViewById<TextView>(R.id.buttonSignup).setOnClickListener { navigateTo("SIGN_UP_VIEW") }
        findViewById<TextView>(R.id.buttonActivateCardHere).setOnClickListener { navigateTo("MEMBERSHIP_VIEW") }
        findViewById<TextView>(R.id.buttonFindOutMore).setOnClickListener { openFindOutMore() }
    }
}
