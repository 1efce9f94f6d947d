/*
 * Tests the account-deletion screen, opened as item 10 of MainActivity. Submitting asks first for
 * a phone number, then for a description, and sends nothing until both are filled. A full request
 * carries the signed-in customer's name, email and membership number, the typed fields and the
 * subject string. A success dialog then closes the screen.
 */
package uk.co.evvilor.app.ui.main.accountdeletion

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.main.MainScreenTest
import uk.co.evvilor.host.Card

@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest : MainScreenTest() {

    @Test
    fun phoneThenDescriptionAreRequiredAndAFullRequestReachesTheServer() {
        member("del@example.com", Card("40000001", expiryDate = day(30)))
        signIn("del@example.com")
        val main = main(10)
        val submit = main.findViewById<View>(R.id.textViewSubmit)
        // Reads the message of the latest dialog still showing; it throws if none is shown.
        fun message() = dialog()!!.findViewById<TextView>(R.id.message).text.toString()

        submit.performClick()
        assertEquals(main.getString(R.string.please_enter_phone), message())
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        main.findViewById<EditText>(R.id.editTextPhone).setText("01234 567890")
        submit.performClick()
        assertEquals(main.getString(R.string.please_enter_description), message())
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        // Neither refused submission has reached the server.
        assertTrue(backend.accountDeletions().isEmpty())

        main.findViewById<EditText>(R.id.ediTextDescription).setText("Please delete my account")
        submit.performClick()
        // Waits for both the request to arrive and the success dialog to show, since the two come
        // separately.
        settle { backend.accountDeletions().isNotEmpty() && dialog() != null }
        val sent = backend.accountDeletions().single()
        // The name is the member's first and last names joined by a space.
        assertEquals("ann lee", sent["name"].asString)
        assertEquals("del@example.com", sent["email"].asString)
        assertEquals("40000001", sent["membershipNumber"].asString)
        assertEquals("01234 567890", sent["phone"].asString)
        assertEquals("Please delete my account", sent["description"].asString)
        assertEquals(main.getString(R.string.account_deletion), sent["subject"].asString)
        assertEquals(main.getString(R.string.success), dialogTitle())
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        assertTrue(main.isFinishing)
    }
}
