/*
 * Drives the forgotten-password screen against ScreenTest's backend. A malformed email is refused
 * on the screen. A well-formed one for a held member sends exactly one reset request carrying the
 * email and the app's return URL, and the confirmation dialog's button then closes the screen.
 */
package uk.co.evvilor.app.ui.forgotten

import android.view.View
import kotlinx.android.synthetic.main.forgotten_psw_activity.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.host.Member

class ForgottenPswTest : ScreenTest() {

    @Test
    fun aResetForAHeldEmailIsConfirmed() {
        backend.addMember(Member("ivy@example.com", "Secret123", "Ivy", "Tan"))
        val screen = Robolectric.buildActivity(ForgottenPswActivity::class.java).setup().get()
        // This address has no top-level domain, so the check fails and the error label shows; the
        // later single() proves this tap sent no reset.
        screen.email.setText("ivy@example")
        shadowOf(screen.send_psw).checkedPerformClick() // as a user taps: a disabled button takes none
        assertEquals(View.VISIBLE, screen.email_error.visibility)
        screen.email.setText("ivy@example.com")
        shadowOf(screen.send_psw).checkedPerformClick()
        assertEquals(getString(R.string.reset_password_message), dialogMessage())
        val reset = backend.passwordResets().single()
        assertEquals("ivy@example.com", reset["email"].asString)
        assertEquals(getString(R.string.reset_pwd_url), reset["returnUrl"].asString)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_1).performClick()
        waitFor { screen.isFinishing }
    }
}
