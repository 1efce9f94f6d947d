/*
 * Checks the login screen end to end: field rules stop a request before it is made, a held
 * member's sign-in opens AppHome, and the server's refusals show their own messages. logIn builds
 * a fresh LoginActivity for each call, so every attempt starts from an empty screen.
 */
package uk.co.evvilor.app.ui.login

import android.view.View
import java.util.Date
import kotlinx.android.synthetic.main.login_activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.host.Member

class LoginTest : ScreenTest() {

    private fun logIn(email: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        this.email.setText(email)
        this.password.setText(password)
        login_btn.performClick()
    }

    @Test
    fun aMemberLogsInToAppHome() {
        backend.addMember(Member("ann@example.com", "Secret123", "Ann", "Lee"))
        val login = logIn("ann@example.com", "Secret123")
        assertEquals(AppHomeActivity::class.java.name, nextScreen(login).component!!.className)
        assertTrue(login.isFinishing)
        assertEquals("Ann", preferences.customer!!.firstName)
        // The login event arrives asynchronously, so the test polls for it before reading the
        // first one.
        waitFor { backend.events().isNotEmpty() }
        assertEquals("CUSTOMER_LOGIN", backend.events()[0]["event"].asString)
    }

    @Test
    fun eachFieldMustPassItsRuleBeforeAnyRequest() {
        // An address padded with spaces still passes, while one whose domain has no dot fails, as
        // does an empty password.
        assertTrue(LoginActivity.isValidEmail(" ann@example.com "))
        assertFalse(LoginActivity.isValidEmail("ann@example"))
        assertFalse(LoginActivity.isValidPassword(""))
        val login = logIn("", "")
        assertEquals(View.VISIBLE, login.email_error.visibility)
        assertEquals(View.VISIBLE, login.password_error.visibility)
        assertEquals(View.GONE, login.loading_bar.visibility)
        login.email.setText("ann@example.com")
        assertEquals(View.INVISIBLE, login.email_error.visibility)
    }

    @Test
    fun refusalsMapToTheirMessages() {
        backend.addMember(Member("bo@example.com", "Secret123", "Bo", "Ng"))
        logIn("bo@example.com", "wrong")
        assertEquals(getString(R.string.deatils_not_recognised), dialogMessage())

        backend.lockAccount("bo@example.com", Date(System.currentTimeMillis() + 10 * 60_000))
        logIn("bo@example.com", "Secret123")
        // A lock ending ten minutes from now is reported as the time left. The test waits because
        // the wrong-password dialog may still be the latest one until the new message replaces it.
        waitFor { dialogMessage() != getString(R.string.deatils_not_recognised) }
        assertEquals(getString(R.string.account_temporaryly_locked, "10 minutes"), dialogMessage())
    }
}
