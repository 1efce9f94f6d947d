/*
 * Tests DeepLinkFunction, which parses a link into a screen name and optional parameters and holds
 * it until the next home screen routes it. Each home screen is opened through the log-in hub after
 * signIn. The tests check where a web link's auth-token placeholder gets the member's token and
 * where an X-Auth-Token header is added, depending on the link's host.
 */
package uk.co.evvilor.app.deeplink

import android.net.Uri
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.apphome.SignedInMember
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.host.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /**
     * One backend and one member serve both tests.
     */
    companion object {
        private lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            backend = SignedInMember.backend()
            SignedInMember.add(backend, "link@members.example", "GS500001")
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    /**
     * The hub path is the one where a held deep link is acted on when home opens.
     */
    private fun home() = SignedInMember.homeThroughHub().get()

    @Test
    fun aLinkIsParsedWithItsOptionalKeysAndRoutedFromHome() {
        // The p value becomes the screen name. Only restaurantid and searchquery are kept as
        // optional parameters, in link order, with percent-encoding decoded; the other key is
        // dropped.
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=restaurant&restaurantid=1001&searchquery=thai%20food&other=1"))
        val restaurant = DeepLinkFunction.getDeepLinkData()!!
        assertEquals("restaurant", restaurant.screenName)
        assertEquals(listOf("restaurantid" to "1001", "searchquery" to "thai food"),
            restaurant.optionalParameter.map { it.parameterName to it.parameterValue })

        SignedInMember.signIn("link@members.example")
        // The weburl value is percent-encoded and holds an {auth-token} placeholder, which home
        // replaces with the stored token. The rest of the query, x=1, is kept.
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=webpage&weburl=https%3A%2F%2Fwww.members.example%2Foffers%3Ftoken%3D%7Bauth-token%7D%26x%3D1"))
        val page = shadowOf(home()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://www.members.example/offers?token=${EvviLorApp.preferences!!.usersToken}&x=1", page.getStringExtra("url"))
        assertEquals("WEB_PAGE_DEEPLINK", page.getStringExtra("webPageName"))
        // Routing clears the held link, so a later home screen will not open the page again.
        assertNull(DeepLinkFunction.getDeepLinkData())

        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=addcard"))
        assertEquals(AddCardActivity::class.java.name, shadowOf(home()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLinkToAnotherSiteOpensWithoutTheMembersTokens() {
        SignedInMember.signIn("link@members.example")
        // For a host other than the members' site, the placeholder is replaced with nothing and
        // the token is left out.
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=webpage&weburl=https%3A%2F%2Fwww.other.example%2Fo%3Ft%3D%7Bauth-token%7D"))
        assertEquals("https://www.other.example/o?t=", shadowOf(home()).nextStartedActivity.getStringExtra("url"))
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=webpagedc&weburl=https%3A%2F%2Fwww.other.example%2Fcinema"))
        val page = shadowOf(home()).nextStartedActivity
        assertEquals("https://www.other.example/cinema", page.getStringExtra("url"))
        // A webpagedc link to another host gets an empty header string. The same kind of link to
        // the members' site gets an X-Auth-Token header.
        assertEquals("", page.getStringExtra("urlHeader"))
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=webpagedc&weburl=https%3A%2F%2Fwww.members.example%2Fcinema"))
        assertTrue(shadowOf(home()).nextStartedActivity.getStringExtra("urlHeader")!!.startsWith("X-Auth-Token:"))
    }
}
