/*
 * Checks which panel the page opened by main(2) shows. Signed out, it shows the join offer. For a
 * member with an active card, it shows the benefits web view. For a member whose card is inactive,
 * it shows the invalid-membership panel with a buy button. Each case signs in a different member
 * and builds a fresh activity, then follows the button it offers through the next started intent.
 */
package uk.co.evvilor.app.ui.main.plus

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.main.MainScreenTest
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.host.Card

@RunWith(RobolectricTestRunner::class)
class PlusTest : MainScreenTest() {

    @Test
    fun benefitsForAnActiveUnexpiredDefaultMembershipAndTheOfferOtherwise() {
        val out = main(2)
        assertEquals(View.VISIBLE, out.findViewById<View>(R.id.join_container).visibility)
        out.findViewById<View>(R.id.join).performClick()
        assertEquals(MembershipActivity::class.java.name, nextStarted(out)!!.component!!.className)

        member("plus@example.com", Card("50000001", expiryDate = day(30)))
        signIn("plus@example.com")
        val main = main(2)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.webview_container).visibility)
        // The loaded URL carries prefs.usersToken. It is read after signIn, so it is the token of
        // this member.
        assertEquals("https://benefits.example/benefits.php?webview=true&userToken=${prefs.usersToken}",
            shadowOf(main.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        // This card differs from the one above only in isActive, so that flag alone moves the page
        // from benefits to the invalid-membership panel.
        member("lapsed@example.com", Card("50000002", expiryDate = day(30), isActive = false))
        signIn("lapsed@example.com")
        val lapsed = main(2)
        assertEquals(View.GONE, lapsed.findViewById<View>(R.id.webview_container).visibility)
        assertEquals(View.VISIBLE, lapsed.findViewById<View>(R.id.invalid_membership_container).visibility)
        lapsed.findViewById<View>(R.id.buy_card).performClick()
        // Only the path is checked. The purchase URL's host and query are left open here.
        assertTrue(nextStarted(lapsed)!!.getStringExtra("url")!!.contains("purchase.php"))
    }
}
