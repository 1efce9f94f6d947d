/*
 * Runs MembershipActivity against the backend that ScreenTest holds, using a number that already
 * belongs to an account. The backend's validate reply marks such a number as
 * associatedWithCustomer. The test expects the screen to show the already-associated dialog and,
 * from its button, to hand over to LoginActivity and finish.
 */
package uk.co.evvilor.app.ui.membership

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member

class MembershipTest : ScreenTest() {

    @Test
    fun aNumberHeldByAnAccountSendsTheUserToLogIn() {
        backend.addMember(Member("hal@example.com", "Secret123", "Hal", "Ray", listOf(Card("GS3003"))))
        val check = Robolectric.buildActivity(MembershipActivity::class.java).setup().get()
        val number = check.findViewById<EditText>(R.id.membership_number)
        val next = check.findViewById<TextView>(R.id.continue_btn)
        number.setText("GS3")
        assertFalse(next.isEnabled)
        number.setText("GS3003")
        assertTrue(next.isEnabled)
        next.performClick()
        assertEquals(getString(R.string.membership_number_already_associated_body), dialogMessage())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.button_1).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(check).component!!.className)
        assertTrue(check.isFinishing)
        // The refused number is not kept in preferences. A number that passes the check is kept,
        // as SignUpTest shows.
        assertEquals("", preferences.membershipNumber)
    }
}
