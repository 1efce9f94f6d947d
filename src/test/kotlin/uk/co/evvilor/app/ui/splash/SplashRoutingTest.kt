/*
 * Launches SplashActivity against the backend from ScreenTest and checks which screen it starts
 * next. On a first run with nothing stored, the splash is expected to open CookiesActivity while
 * the home configuration and tile images are saved. returningUser sets up what a later run finds:
 * OneTrust data initialised, cookie consent recorded for version 7.4.2, and the welcome and update
 * notices marked as seen. From there the route depends on the commonfunction.isLoginFromUser flag
 * and on the build tags Robolectric reports.
 */
package uk.co.evvilor.app.ui.splash

import android.os.Looper
import android.widget.TextView
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.cookiesbanner.CookiesActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity
import uk.co.evvilor.app.ui.rooteddevice.RootedDeviceActivity
import uk.co.evvilor.app.util.commonfunction

class SplashRoutingTest : ScreenTest() {

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Consent given under this version and the welcome seen: what a returning user has. */
    private fun returningUser() {
        // Both callbacks ignore the result. Only the initialisation itself matters to the splash
        // that follows.
        OTPublishersHeadlessSDK(RuntimeEnvironment.getApplication()).initOTSDKData("", "", "En", null, object : OTCallback {
            override fun onSuccess(response: OTResponse) = Unit
            override fun onFailure(response: OTResponse) = Unit
        })
        // Runs any work queued on the main looper so the setup is finished before launch.
        shadowOf(Looper.getMainLooper()).idle()
        preferences.setCookiesUpdateAppVersion("7.4.2")
        preferences.setWelcomeScreenSkipped()
        preferences.setUpdateInformed()
    }

    @Test
    fun aFirstRunStoresTheHomeConfigurationAndOpensTheCookieBanner() {
        val splash = launch()
        assertEquals(CookiesActivity::class.java.name, nextScreen(splash).component!!.className)
        // Saving continues after the cookie screen has been started, so the test waits for both
        // images before checking the configuration.
        waitFor { preferences.getHomeTileImage(0) != null && preferences.getHomeTileImage(101) != null }
        assertNotNull(preferences.homeConfiguration!!.homeScreenLinks)
        // Advancing the main looper three seconds checks that no delayed navigation follows the
        // cookie banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aReturningUserGoesToTheHubOrStraightToLogIn() {
        returningUser()
        assertEquals(LoginSignupActivity::class.java.name, nextScreen(launch()).component!!.className)
        // With the flag set, the splash goes to log-in and clears the flag, so the flag affects
        // one launch only.
        commonfunction.isLoginFromUser = true
        assertEquals(LoginActivity::class.java.name, nextScreen(launch()).component!!.className)
        assertFalse(commonfunction.isLoginFromUser)
    }

    @Test
    fun aRootedDeviceIsBlocked() {
        // A Build.TAGS value of test-keys is a common sign of a rooted or test-signed build. Even
        // a returning user is expected to be routed to RootedDeviceActivity.
        ShadowBuild.setTags("test-keys")
        returningUser()
        val intent = nextScreen(launch())
        assertEquals(RootedDeviceActivity::class.java.name, intent.component!!.className)
        val blocked = Robolectric.buildActivity(RootedDeviceActivity::class.java, intent).setup().get()
        blocked.findViewById<TextView>(R.id.exit_application).performClick()
        assertTrue(blocked.isFinishing)
    }
}
