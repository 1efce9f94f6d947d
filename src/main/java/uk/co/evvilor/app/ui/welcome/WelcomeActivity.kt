/*
 * Shows the welcome screen and decides where a tap leads. startAsModal opens it for a result with
 * a "navigateTo" extra that defaults to "CLOSE_PAGE". If that extra is non-empty, taps on the main
 * layout or the continue button go straight to navigateTo; otherwise they go to the injected
 * presenter, which setupViews has reinitialised. After wiring the taps, setupView asks the
 * presenter whether to prompt for notifications, and the presenter can answer through
 * showPushNotificationPopup, whose buttons report the choice back.
 */
package uk.co.evvilor.app.ui.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.AnalyticsKeys.Companion.activityName
import uk.co.evvilor.app.AnalyticsKeys.Companion.screenStateLoaded
import uk.co.evvilor.app.AnalyticsKeys.Value.Companion.previousScreen
import uk.co.evvilor.app.AnalyticsKeys.Value.Companion.siteSection
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity

class WelcomeActivity : BaseActivity(),
    WelcomeContract.View {
    init {
        // siteSection starts as "Welcome" here and is replaced with
        // AnalyticsKeys.siteCategoryWelcome on every onResume.
        screenName = AnalyticsKeys.welcomeScreen
        siteSection = "Welcome"
    }

    override fun getLayoutResId(): Int {
        return R.layout.welcome_activity
    }

    override val presenter: WelcomeContract.Presenter by inject { mapOf("WELCOME_VIEW" to this) }

    override fun setupViews() {
        // The presenter is reinitialised only when no navigation target was passed in, and a
        // launch through startAsModal carries one unless the caller passes an empty string.
        if (intent.getStringExtra(navigateToView).isNullOrEmpty()) {
            presenter.reinit()
        }
    }

    override fun releaseViews() {}

    private fun setupView() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<LinearLayout>(R.id.main_layout).setOnClickListener {
            // A missing or empty extra hands the tap to the presenter; any other value is routed through
            // navigateTo.
            if (!intent.getStringExtra(navigateToView).isNullOrEmpty()) navigateTo(intent.getStringExtra(navigateToView).toString()) else presenter.onNextPressed()
        }

        findViewById<TextView>(R.id.button_continue).setOnClickListener {
            if (!intent.getStringExtra(navigateToView).isNullOrEmpty()) navigateTo(intent.getStringExtra(navigateToView).toString()) else presenter.onNextPressed()
        }

        presenter.shouldNotificationDisplay()
    }

    override fun getLocation(): Location? {
        return this@WelcomeActivity
    }

    override fun navigateTo(view: String) {
        // Any string other than these four cases is ignored, and the screen stays open.
        when (view) {
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, this, false)
            "LOGIN_SIGNUP_VIEW" -> LoginSignupActivity.startAsModal(screenName, this, true)
            "WELCOME_LOCATION_VIEW" -> startActivity(
                    Intent(this, WelcomeLocationActivity::class.java)
                            .putExtra(activityName, screenName)
            )
            "CLOSE_PAGE" -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra becomes the text "null" here, because toString is called on a nullable
        // String.
        previousScreen = intent.getStringExtra(activityName).toString()
        // The title comes from a string resource, which needs the activity's context, so it is
        // read here rather than in init.
        val title = getString(R.string.welcome_screen_text)
        setScreenTitle(title)
        super.onCreate(savedInstanceState)
        // The layout must be set before setupView, because setupView looks up views by id.
        setContentView(getLayoutResId())

        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // Screen state and site section are set before the base class's onResume runs.
        setScreenState(screenStateLoaded)
        siteSection = AnalyticsKeys.siteCategoryWelcome
        super.onResume()
    }

    companion object {

        private const val navigateToView = "navigateTo"

        /**
         * A null context starts nothing, and the call returns null. The parent name is stored
         * under activityName and read back into previousScreen in onCreate.
         */
        fun startAsModal(parent: String, context: Activity?, asModal: Boolean = true, navigateTo: String = "CLOSE_PAGE") =
                context?.startActivityForResult(
                        Intent(context, WelcomeActivity::class.java)
                                .putExtra("startasmodal", asModal)
                                .putExtra(navigateToView, navigateTo)
                                .putExtra(
                                        activityName,
                                        parent
                                ),
                        667)

    }

    override fun showPushNotificationPopup() {
        val title = getString(R.string.push_notification_title)
        val description = getString(R.string.push_notification_subtitle)
        val allow = getString(R.string.Ok)
        val neverNow = getString(R.string.Not_Now)
        // The first lambda handles the allow button, and the second handles the not-now button.
        DialogFactory.showPushNotification(title, description, allow, {
                // Check if notifications are enabled for the app
                val notificationManager = NotificationManagerCompat.from(applicationContext)
                val enabled = notificationManager.areNotificationsEnabled()

                // Permission is recorded as granted only if the system already allows
                // notifications; otherwise the user is offered the app's notification settings.
                if (enabled) {
                    presenter.setNotificationPermission(true)
                } else {
                    // Show popup to enable notifications
                    DialogFactory.showAllowNotification(this) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        // The package name goes in under plain keys and under
                        // Settings.EXTRA_APP_PACKAGE, along with the app uid.
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", applicationInfo.uid)
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                        startActivity(intent)
                    }
                }
                // This runs right after the settings dialog is shown, not after the user returns,
                // so "0" is recorded whichever branch ran.
                presenter.setUserNotNow("0")
        }, neverNow, {
            // Declining records the permission as false and passes "1" instead of "0".
            presenter.setNotificationPermission(false)
            presenter.setUserNotNow("1")
        }, this)
    }
}
