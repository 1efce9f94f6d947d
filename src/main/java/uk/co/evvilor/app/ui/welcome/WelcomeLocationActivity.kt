/*
 * Shows a location prompt with turn-on and skip buttons, and each button clears loginStarted
 * before forwarding to the injected presenter. The presenter navigates through navigateTo, where
 * only "LOGIN_VIEW" acts, and loginStarted lets login start at most once per button press.
 * onResume reinitialises the presenter each time the screen comes back.
 */
package uk.co.evvilor.app.ui.welcome

import android.os.Bundle
import android.widget.TextView
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.AnalyticsKeys.Companion.activityName
import uk.co.evvilor.app.AnalyticsKeys.Companion.screenStateLoaded
import uk.co.evvilor.app.AnalyticsKeys.Value.Companion.previousScreen
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.login.LoginActivity

class WelcomeLocationActivity : BaseActivity(),
    WelcomeLocationContract.View {
    init {
        screenName = AnalyticsKeys.welcomeLocationScreen
        setScreenTitle("WELCOME TO gourmet society.")
    }

    override fun getLayoutResId(): Int {
        return R.layout.welcome_location_activity
    }

    override val presenter: WelcomeLocationContract.Presenter by inject { mapOf("WELCOME_LOCATION_VIEW" to this) }

    /**
     * Set when login is launched and cleared by either button, so repeated "LOGIN_VIEW" requests
     * start login only once.
     */
    private var loginStarted = false

    override fun setupViews() {}

    override fun releaseViews() {}

    private fun setupView() {
        findViewById<TextView>(R.id.turn_on_location_button).setOnClickListener {
            loginStarted = false
            presenter.onTurnOnLocationPressed()
        }

        findViewById<TextView>(R.id.skip_button).setOnClickListener {
            loginStarted = false
            presenter.onSkipPressed()
        }
    }

    override fun getLocation(): Location? {
        return this@WelcomeLocationActivity
    }

    override fun navigateTo(view: String) {
        when (view) {
            "LOGIN_VIEW" -> if (!loginStarted) {
                loginStarted = true
                LoginActivity.startAsModal(screenName, this, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the welcome screen, this reads previousScreen after super.onCreate, and a missing
        // extra becomes "null".
        previousScreen = intent.getStringExtra(activityName).toString()
        onHideStatusBar()
        setContentView(getLayoutResId())

        setupView()
    }

    override fun onFragmentAttached(tag: String) {}

    override fun onFragmentDetached(tag: String) {}

    override fun onResume() {
        setScreenState(screenStateLoaded)
        super.onResume()
        // Called after super.onResume on every resume, including a return from the login screen.
        presenter.reinit()
    }
}
