/*
 * Drives the menu opened from the signed-in home screen. Each item is clicked by its list
 * position, and the next activity the menu starts is read. The items checked open tabs of
 * MainActivity, web pages with the member's token, a page fetched in the background with an auth
 * header, and sign-out back to the splash screen.
 */
package uk.co.evvilor.app.menu

import android.widget.ListView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.menu.MenuActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.host.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            backend = SignedInMember.backend()
            SignedInMember.add(backend, "menu@members.example", "GS300001")
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    @Test
    fun eachLinkOpensItsPageOrTabAndSignOutReturnsToTheSplash() {
        SignedInMember.signIn("menu@members.example")
        val home = Robolectric.buildActivity(AppHomeActivity::class.java).setup().also { idle() }.get()
        home.findViewById<android.view.View>(R.id.buttonMenu).performClick()
        // The menu is built from the intent home started, so it gets home's extras.
        val menu = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = menu.findViewById<ListView>(R.id.menuListView)
        // The click passes a null view and id 0, and only the position selects the item.
        fun open(position: Int) = list.performItemClick(null, position, 0).let { shadowOf(menu).nextStartedActivity }

        val details = open(2)
        assertEquals(MainActivity::class.java.name, details.component!!.className)
        assertEquals(0, details.getIntExtra("CURRENT_ITEM", -1))
        // Position 9 opens tab 5. A tab item also finishes the menu.
        assertEquals(5, open(9).getIntExtra("CURRENT_ITEM", -1))
        assertTrue(menu.isFinishing)

        open(4)
        val offer = open(6)
        assertEquals(WebViewActivity::class.java.name, offer.component!!.className)
        assertEquals("https://www.members.example/offers?token=${EvviLorApp.preferences!!.usersToken}", offer.getStringExtra("url"))
        assertEquals("Member offers", offer.getStringExtra("webPageName"))
        // This page starts only after a background call returns, so its intent is read after
        // idle().
        open(5)
        idle()
        val cinema = shadowOf(menu).nextStartedActivity
        assertEquals("https://www.members.example/cinema", cinema.getStringExtra("url"))
        assertTrue(cinema.getStringExtra("urlHeader")!!.startsWith("X-Auth-Token:"))
        assertEquals("https://faqs.eatery.example/s/", open(11).getStringExtra("url"))

        // Position 12 signs out: it starts the splash screen and clears the stored token.
        assertEquals(SplashActivity::class.java.name, open(12).component!!.className)
        assertNull(EvviLorApp.preferences!!.usersToken)
    }
}
