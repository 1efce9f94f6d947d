/*
 * Tests the account tab opened in MainActivity. It rereads the customer when shown and lists
 * memberships whose expiry lies ahead. A chosen default is stored in preferences and kept on
 * reopening, and an expired first membership is listed alone. A 403 on the customer signs the user
 * out, and the offer, add-card, cookie and sign-out controls each lead where they should. numbers
 * reads membership numbers straight from the list's adapter.
 */
package uk.co.evvilor.app.ui.main.account

import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.login.LoginResponse
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.main.MainScreenTest
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.host.Card

@RunWith(RobolectricTestRunner::class)
class AccountTest : MainScreenTest() {

    private fun numbers(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as uk.co.evvilor.app.model.Membership).number }

    @Test
    fun accountLoadsTheCustomerListsUnexpiredMembershipsAndKeepsTheChosenDefault() {
        // Two cards expire in the future and one expired three days ago; with a fourth added after
        // sign-in, three rows are expected.
        member("acc@example.com", Card("30000001", expiryDate = day(30)), Card("30000002", expiryDate = day(60)),
            Card("30000003", expiryDate = day(-3)))
        signIn("acc@example.com")
        // customer/me is read again when the tab opens: a card added since sign-in is listed too.
        backend.addMembership(Card("30000004", expiryDate = day(90)), "acc@example.com")
        val main = main(0)
        val list = main.findViewById<ListView>(R.id.membership_listview)
        // The customer call comes back off the main thread, so the test waits until the adapter
        // holds the three rows.
        settle { list.adapter?.count == 3 }
        assertEquals(listOf("30000001", "30000002", "30000004"), numbers(list))
        assertEquals("30000001", main.findViewById<TextView>(R.id.defaultMembershipNumber).apply { assertTrue(isShown) }.text.toString())

        // Choosing the second row and confirming makes it the default and returns to AppHome.
        list.performItemClick(list.getChildAt(1), 1, 1)
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        assertEquals("30000002", prefs.defaultMembershup)
        assertEquals(AppHomeActivity::class.java.name, nextStarted(main)!!.component!!.className)

        // A fresh MainActivity must show the stored default, not the first membership listed.
        val again = main(0)
        settle()
        assertEquals("30000002", again.findViewById<TextView>(R.id.defaultMembershipNumber).text.toString())
        assertEquals("30000002", prefs.defaultMembershup)
    }

    @Test
    fun anExpiredFirstMembershipIsListedAlone() {
        member("lapsed@example.com", Card("33000001", expiryDate = day(-5)), Card("33000002", expiryDate = day(30)))
        signIn("lapsed@example.com")
        val list = main(0).findViewById<ListView>(R.id.membership_listview)
        settle { list.adapter?.count == 1 }
        // The card that expired five days ago is first, and it is listed on its own, with the
        // unexpired second card left out.
        assertEquals(listOf("33000001"), numbers(list))
    }

    @Test
    fun a403OnTheCustomerSignsOut() {
        member("gone@example.com", Card("31000001", expiryDate = day(30)))
        signIn("gone@example.com")
        // Replacing the token with one the server rejects makes the customer request come back
        // 403.
        prefs.setUsersToken(LoginResponse("no-longer-valid"))
        val main = main(0)
        settle { dialog() != null }
        assertEquals(main.getString(R.string.logged_out_dialog_title), dialogTitle())
        assertNull(prefs.usersToken)
        assertNull(prefs.customer)
    }

    @Test
    fun offerAddCardCookieSettingsAndSignOut() {
        member("offer@example.com", Card("32000001", expiryDate = day(30), isActive = false))
        signIn("offer@example.com")
        // With this permission stored false, the cookie-preference row shows, and its dialog's
        // neutral button sets the permission true.
        prefs.setOTNeolanePerssion(false)
        val main = main(0)
        settle()
        val offer = main.findViewById<View>(R.id.account_top_part_container)
        assertEquals(View.VISIBLE, offer.visibility)
        offer.performClick()
        // An inactive membership brings up the offer, which opens a web page on a purchase URL.
        assertTrue(nextStarted(main)!!.getStringExtra("url")!!.contains("purchase.php"))

        main.findViewById<View>(R.id.layoutAddMembershipOrPin).performClick()
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        val addCard = nextStarted(main)!!
        assertEquals(AddCardActivity::class.java.name, addCard.component!!.className)
        assertEquals("from_account_screen", addCard.getStringExtra("fromdiscoverdetails"))

        main.findViewById<View>(R.id.cookiesPreference).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        assertTrue(prefs.getOTNeolanePerssion())

        main.findViewById<View>(R.id.sign_out).performClick()
        assertNull(prefs.usersToken)
        // The task closes only once the splash screen has started: closed first, nothing would start it.
        assertFalse(main.isFinishing)
        settle { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertTrue(main.isFinishing)
    }
}
