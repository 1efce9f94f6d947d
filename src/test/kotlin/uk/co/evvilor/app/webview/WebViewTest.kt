/*
 * Opens WebViewActivity the way a member reaches it, by tapping a tile on home, and checks what
 * the web view loads, its headers, its link handling and back. The companion sets up the server
 * through SignedInMember with one member and card for the whole class. tilePage signs that member
 * in, goes home through the hub and builds the activity from the intent the tile started. request
 * builds a main-frame GET with a gesture, which is enough for shouldOverrideUrlLoading to read the
 * URL.
 */
package uk.co.evvilor.app.webview

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.apphome.SignedInMember
import uk.co.evvilor.app.apphome.SignedInMember.idle
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.host.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            backend = SignedInMember.backend()
            SignedInMember.add(backend, "web@members.example", "GS400001")
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Signs in, opens home through the hub as a restarted app does, and taps the tile at [position]. */
    private fun tilePage(position: Int): WebViewActivity {
        SignedInMember.signIn("web@members.example")
        val home = SignedInMember.homeThroughHub().get()
        val tiles = home.findViewById<RecyclerView>(R.id.tileView)
        // The tile must be scrolled into view and laid out before its view holder exists to click.
        tiles.scrollToPosition(position); idle()
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun aPageOpensWithItsTitleTheJwtHeadersAndTheAddedParameterAndBackLeavesIt() {
        val offers = tilePage(1)
        assertEquals("Member offers", offers.findViewById<TextView>(R.id.textviewPageName).text.toString())
        assertTrue(offers.findViewById<View>(R.id.textviewPageName).isShown)

        val page = tilePage(0)
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("https://www.members.example/cinema", shadowOf(web).lastLoadedUrl)
        val jwt = shadowOf(web).lastAdditionalHttpHeaders["X-Auth-Token"]!!
        // Only the token's shape is checked. Three dot-separated parts give exactly two dots, even
        // when the last part is empty.
        assertEquals(2, jwt.split('.').size - 1)

        // A link on the same site is taken over: true means the app handles it, and the page
        // reloads it with webview=true appended to the existing query.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://www.members.example/cinema/seats?day=1")))
        assertEquals("https://www.members.example/cinema/seats?day=1&webview=true", shadowOf(web).lastLoadedUrl)
        // A link to another host returns false, so the WebView loads it itself with no parameter
        // added.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://elsewhere.example/")))

        // Two history entries give back somewhere to go. The first press steps back within the
        // page, and the second finishes the activity without starting another screen.
        shadowOf(web).pushEntryToHistory("https://www.members.example/cinema")
        shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl)
        page.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun buyMembershipOpensThePurchasePageWithTheMembersToken() {
        val page = tilePage(1)
        // Constructing BuyMembership is enough to start the purchase page from the given activity.
        BuyMembership("Account", page)
        val purchase = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, purchase.component!!.className)
        // The token is the one stored at sign-in, so it is read after tilePage has signed in.
        assertEquals("https://www.members-shop.example/purchase.php?source=APP&userToken=${EvviLorApp.preferences!!.usersToken}",
            purchase.getStringExtra("url"))
        val shop = Robolectric.buildActivity(WebViewActivity::class.java, purchase).setup().get()
        // A freshly opened shop page has no history, so back closes it straight away.
        shop.onBackPressed()
        assertTrue(shop.isFinishing)
        assertNull(shadowOf(shop).nextStartedActivity)
    }
}
