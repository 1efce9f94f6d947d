/*
 * First screen of the app. On creation it starts the CloseApplication service, and its layout
 * setup hands control to a presenter injected by Koin with this activity as its view. The
 * presenter drives what happens next through navigateTo, which maps screen keys to the welcome,
 * login, cookies banner, rooted-device or login/sign-up activities.
 */
package uk.co.evvilor.app.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.service.CloseApplication
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.cookiesbanner.CookiesActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity
import uk.co.evvilor.app.ui.rooteddevice.RootedDeviceActivity
import uk.co.evvilor.app.ui.welcome.WelcomeActivity

internal class SplashActivity : BaseActivity(), SplashContract.View {

    /**
     * The map passes this activity to the presenter's Koin definition under the key SPLASH_VIEW.
     */
    override val presenter: SplashContract.Presenter by inject {
        mapOf("SPLASH_VIEW" to this@SplashActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.splash_activity
    }

    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {
    }

    /**
     * Returns the activity itself, so this activity serves as its own Location.
     */
    override val location: Location?
        get() = this

    override fun useLightStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    /**
     * Keys not listed here are ignored. Every branch passes screenName on as the analytics name of
     * the calling screen.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "WELCOME_VIEW" -> WelcomeActivity.startAsModal(screenName, this, true, "")
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, this, false)
            "BANNER_VIEW" -> startActivity(Intent(this@SplashActivity, CookiesActivity::class.java))
            "ROOTED_DEVICE_VIEW" -> startActivity(
                Intent(this@SplashActivity, RootedDeviceActivity::class.java).putExtra(AnalyticsKeys.activityName, screenName)
            )
            "LOGIN_SIGNUP_VIEW" -> LoginSignupActivity.startAsModal(screenName, this, asModal = true)
        }

    }

    /**
     * Runs at construction, so screenName is already the splash name before any navigation reads
     * it.
     */
    init {
        screenName = AnalyticsKeys.splashScreen
    }

    override fun onFragmentAttached(tag: String) {
        //do nothing
    }
    override fun onFragmentDetached(tag: String) {
        //do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started after super.onCreate, every time the activity is created.
        startService(Intent(this@SplashActivity, CloseApplication::class.java))
    }

}
