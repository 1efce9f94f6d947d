/*
 * Drives SignUpActivity through its synthetic view properties against the backend held by
 * ScreenTest, and checks what reaches the server. signUp fills every field with matching entries,
 * ticks the terms and picks the marketing yes option, so each test changes only the part it is
 * about. free builds the intent for a sign-up with no membership. The second test instead takes
 * the intent MembershipActivity starts after a number passes its check. Results are read from the
 * backend: the stored member, its memberships and the last event body.
 */
package uk.co.evvilor.app.ui.signup

import android.content.Intent
import kotlinx.android.synthetic.main.sign_up_activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.termcondition.TermConditionActivity
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member

class SignUpTest : ScreenTest() {

    /**
     * Both email fields and both password fields get the same values, so any mismatch can only
     * come from edits later in a test.
     */
    private fun signUp(intent: Intent, email: String, password: String = "Secret123") =
        Robolectric.buildActivity(SignUpActivity::class.java, intent).setup().get().apply {
            first_name.setText("Cy")
            last_name.setText("Park")
            this.email.setText(email)
            verify_email.setText(email)
            passwordSignup.setText(password)
            confirm_passwordSignup.setText(password)
            terms_conditions_checkbox.isChecked = true
            marketing_layout_yes.performClick()
        }

    private fun free() = Intent(RuntimeEnvironment.getApplication(), SignUpActivity::class.java).putExtra("freesignup", true)

    @Test
    fun aFreeSignUpReachesAppHome() {
        val signUp = signUp(free(), "cy@example.com")
        // Continue is checked only once the free sign-up terms response is in preferences.
        waitFor { preferences.getFreeSignupTermResponse() != null }
        assertTrue(signUp.continue_btn.isEnabled)
        signUp.continue_btn.performClick()
        assertEquals(AppHomeActivity::class.java.name, nextScreen(signUp).component!!.className)
        // The backend keeps the last name exactly as sent, so this proves the form value reached
        // POST /customer.
        assertEquals("Park", backend.member("cy@example.com")!!.lastName)
        // The event name is read from the raw JSON body that POST /event recorded.
        assertEquals("CUSTOMER_REGISTRATION", backend.events().last()["event"].asString)
    }

    @Test
    fun aSignUpWithACheckedMembershipHoldsIt() {
        // addMembership with no owner leaves the card unowned. Being active with no expiry date,
        // it also counts as valid, so the check passes and reports no associated account.
        backend.addMembership(Card("GS2002"))
        val check = Robolectric.buildActivity(MembershipActivity::class.java).setup().get()
        check.findViewById<android.widget.EditText>(R.id.membership_number).setText("GS2002")
        check.findViewById<android.view.View>(R.id.continue_btn).performClick()
        // The sign-up intent comes from MembershipActivity, so this test also covers how the two
        // screens hand over.
        val signUpIntent = nextScreen(check)
        assertEquals("GS2002", preferences.membershipNumber)
        val signUp = signUp(signUpIntent, "di@example.com")
        signUp.continue_btn.performClick()
        nextScreen(signUp)
        // The backend gives the card to the new account only if the request names it and it is
        // still valid and unowned. Otherwise it refuses the whole sign-up with 400, so single
        // proves the number was sent and that nothing else was attached.
        assertEquals("GS2002", backend.member("di@example.com")!!.memberships.single().number)
    }

    @Test
    fun anEmailHeldAlreadyShowsTheServiceMessage() {
        backend.addMember(Member("ed@example.com", "Secret123", "Ed", "Ho"))
        signUp(free(), "ed@example.com").continue_btn.performClick()
        // A second account with the same email gets the backend's 409. Its message is shown word
        // for word rather than replaced by a local string.
        assertEquals("An account with this email address already exists", dialogMessage())
    }

    @Test
    fun thePasswordRulesAndTheMatchesGateContinue() {
        // "secret1" has seven characters, so the length rule is the one reported.
        val signUp = signUp(free(), "fay@example.com", "secret1")
        assertEquals(getString(R.string.minimum_8_characters_long_error), signUp.password_valid_indicator.text)
        // Each case breaks one rule while passing the earlier ones: "secret 12" has a space,
        // "secret123" has no capital, "Secretxyz" has no digit or symbol, and "Secret12" passes
        // them all.
        for ((password, rule) in listOf("secret 12" to R.string.no_spaces_error,
                "secret123" to R.string.include_both_lower_and_upper_case_characters_error,
                "Secretxyz" to R.string.include_at_least_one_number_or_symbol_error,
                "Secret12" to R.string.valid_password_signup)) {
            signUp.passwordSignup.setText(password)
            assertEquals(getString(rule), signUp.password_valid_indicator.text)
        }
        // The confirmation now matches the new password, so Continue is enabled. Each edit below
        // breaks one other condition.
        signUp.confirm_passwordSignup.setText("Secret12")
        assertTrue(signUp.continue_btn.isEnabled)
        signUp.verify_email.setText("")
        assertFalse(signUp.continue_btn.isEnabled)
        // A confirmation that differs from the email only in its domain still disables Continue.
        signUp.verify_email.setText("fay@example.org")
        assertFalse(signUp.continue_btn.isEnabled)
        signUp.first_name.setText("")
        assertEquals(android.view.View.VISIBLE, signUp.first_name_error.visibility)
    }

    @Test
    fun theTermsOpenInFull() {
        val signUp = signUp(free(), "gil@example.com")
        waitFor { preferences.getFreeSignupTermResponse() != null }
        signUp.terms_title.performClick()
        // The full-terms screen gets its text through the intent the sign-up screen started. Only
        // the opening line is pinned.
        val terms = Robolectric.buildActivity(TermConditionActivity::class.java, nextScreen(signUp)).setup().get()
        assertTrue(terms.findViewById<android.widget.TextView>(R.id.terms_details).text.startsWith("# Terms and conditions"))
    }
}
