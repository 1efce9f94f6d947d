/*
 * Checks the welcome screen's notification popup and its continue button, and the location page
 * that follows, through the intents they start and the preferences they store. opened adds an
 * activityName extra to every intent these screens get. The popup is read as Robolectric's latest
 * dialog, so tapInPopup works only after the screen has shown it. The location tests set
 * permission and provider state on the application before building the page.
 */
package uk.co.evvilor.app.ui.welcome

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity

class WelcomeTest : ScreenTest() {

    private fun opened(screen: Class<*>) = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("activityName", "test")

    /** As the splash and the banner open it. */
    private fun welcome() = Robolectric.buildActivity(WelcomeActivity::class.java,
        opened(WelcomeActivity::class.java).putExtra("navigateTo", "")).setup().get()

    private fun tapInPopup(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    @Test
    fun notNowIsStoredAndContinueOpensTheHub() {
        val welcome = welcome()
        tapInPopup(R.id.button_NotNow)
        assertEquals("1", preferences.getUserNotNow())
        assertFalse(preferences.getPushPreferenceAll())
        welcome.findViewById<TextView>(R.id.button_continue).performClick()
        assertEquals(LoginSignupActivity::class.java.name, nextScreen(welcome).component!!.className)
        // Continue marks the welcome screen and the update notice as handled. These are the same
        // flags SplashRoutingTest sets for a returning user.
        assertTrue(preferences.wasWelcomeScreenSkipped() && preferences.wasUpdateInformed())
    }

    @Test
    fun okTurnsEveryNotificationOn() {
        welcome()
        // The plus preference is cleared after the popup shows but before OK, so OK has to set it
        // itself rather than rely on a default.
        preferences.setPushPreferencePlus(false)
        tapInPopup(R.id.button_Ok)
        assertEquals("0", preferences.getUserNotNow())
        assertTrue(preferences.getPushPreferencePlus())
    }

    @Test
    fun theLocationPageGoesOnToLogInWhenSkipped() {
        val page = Robolectric.buildActivity(WelcomeLocationActivity::class.java, opened(WelcomeLocationActivity::class.java)).setup()
        val skipped = page.get()
        // Skipping still records the welcome as skipped and goes on to log-in.
        skipped.findViewById<TextView>(R.id.skip_button).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(skipped).component!!.className)
        assertTrue(preferences.wasWelcomeScreenSkipped())
        page.pause().resume() // back from log-in: no second log-in screen
        assertNull(shadowOf(skipped).nextStartedActivity)
    }

    @Test
    fun theLocationPageGoesOnToLogInOnceLocationIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted and the location provider is enabled, so the button is
        // expected to go straight on without asking for anything.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val granted = Robolectric.buildActivity(WelcomeLocationActivity::class.java, opened(WelcomeLocationActivity::class.java)).setup().get()
        granted.findViewById<TextView>(R.id.turn_on_location_button).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(granted).component!!.className)
    }
}
