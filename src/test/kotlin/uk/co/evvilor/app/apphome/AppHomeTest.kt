/*
 * Drives the signed-in home screen under Robolectric against a BackendStandIn that serves the
 * members, configuration and events. Each test first calls signIn to store a token and customer in
 * EvviLorApp.preferences. It then builds AppHomeActivity and calls idle() so background calls can
 * return before views are read. The tests cover the tiles, the carousel, the logo and the launch
 * event. They also cover tile and carousel navigation, the restriction screen shown to partner or
 * expired members, and the forced and flexible update dialogs. Where a test needs a different
 * update state, it rewrites the stored home configuration and resumes the activity so the dialog
 * logic runs again.
 */
package uk.co.evvilor.app.apphome

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.apphome.SignedInMember.idle
import uk.co.evvilor.app.apphome.SignedInMember.signIn
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.apphome.ForceUpdate
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.rectriction.RestrictionActivity
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppHomeTest {
    companion object {
        /**
         * One backend serves every test in the class, so members added here or inside a test stay
         * visible to later tests.
         */
        private lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            // Runs once before any test, so the backend URL is already set when Robolectric
            // creates the application for each test.
            backend = SignedInMember.backend()
            SignedInMember.add(backend, "home@members.example", "GS200002")
            // A member with a partner name, which sends home straight to the restriction screen in
            // the restriction test.
            SignedInMember.add(backend, "partner@members.example", "GS200003", partner = "Lloyds")
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    /**
     * setup() takes the activity through create, start and resume. The idle() that follows lets
     * the background calls made in those steps deliver their results.
     */
    private fun home() = Robolectric.buildActivity(AppHomeActivity::class.java).setup().also { idle() }

    /**
     * RecyclerView only binds holders for laid-out positions. When the position has no holder, the
     * helper scrolls to it and idles so the layout runs, then fetches again; the !! throws if the
     * position is still not bound.
     */
    private fun holder(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position) ?: list.scrollToPosition(position).let { idle(); list.findViewHolderForAdapterPosition(position)!! }

    @Test
    fun homeShowsTheConfiguredTilesCarouselAndLogoAndSendsTheLaunchEventOnce() {
        // A member of its own whose card logo is an image served by the backend, so the
        // launch-event check below can match on this member's id alone.
        val member = SignedInMember.add(backend, "logo@members.example", "GS200001", logo = "${backend.url}partners/tile-gift.png")
        signIn(member.email)
        // The launch flag is static across the app. Clearing it makes this test's first home
        // screen send the event.
        commonfunction.isAppLaunchEventSend = false
        val controller = home()
        // A pause and resume runs the resume-time loading again, and idle waits for it.
        controller.pause().resume().also { idle() }
        val home = controller.get()

        val tiles = home.findViewById<RecyclerView>(R.id.tileView)
        assertEquals(4, tiles.adapter!!.itemCount)
        val tile = holder(tiles, 1).itemView
        assertEquals("Member offers", tile.findViewById<TextView>(R.id.textview_header_tile).text.toString())
        assertEquals("Extra savings this month", tile.findViewById<TextView>(R.id.textview_offer_tile).text.toString())
        // The tile image must have been decoded into a bitmap, not left empty.
        assertNotNull((tile.findViewById<ImageView>(R.id.imageview_tile).drawable as BitmapDrawable).bitmap)
        val carousel = home.findViewById<RecyclerView>(R.id.crtileView)
        // The carousel adapter reports 3000 items.
        assertEquals(3000, carousel.adapter!!.itemCount)
        // The home tile image is stored in preferences under the key 101.
        assertNotNull(EvviLorApp.preferences!!.getHomeTileImage(101))
        // The first name is added in lower case and shows here with a capital letter.
        assertEquals("Ada", home.findViewById<TextView>(R.id.textview_name).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_cobranded).visibility)

        // A second home screen opens after the first one sent the launch event.
        home()
        val launches = backend.events().filter { it["event"].asString == "CUSTOMER_APP_LAUNCH" }
        // Exactly one launch event exists for this member: the flag stays set after the first
        // send, so the second home screen sends none.
        assertEquals(listOf(member.id), launches.map { it["data"].asJsonObject["objectId"].asString })
    }

    @Test
    fun aTileOpensItsPageAndACarouselItemFollowsItsDeepLink() {
        signIn("home@members.example")
        val controller = home()
        controller.pause().resume().also { idle() }
        val home = controller.get()

        holder(home.findViewById(R.id.tileView), 1).itemView.performClick()
        val page = shadowOf(home).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The tile's page URL carries the signed-in user's token from preferences as a query
        // value.
        assertEquals("https://www.members.example/offers?token=${EvviLorApp.preferences!!.usersToken}", page.getStringExtra("url"))
        assertEquals("Member offers", page.getStringExtra("webPageName"))

        val carousel = home.findViewById<RecyclerView>(R.id.crtileView)
        // Position 1500 is half of the 3000 items the carousel reports. Its click starts the
        // details screen for restaurant 1001.
        holder(carousel, 1500).itemView.performClick()
        val details = shadowOf(home).nextStartedActivity
        assertEquals(DiscoverDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("1001", details.getStringExtra("restaurantId"))
    }

    @Test
    fun aRestrictedPartnersMemberSeesTheRestrictionScreenAndItsActions() {
        signIn("partner@members.example")
        // For this partner member, resuming home starts RestrictionActivity, and its intent is
        // taken as the next started activity.
        val home = home().pause().resume().get()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(RestrictionActivity::class.java.name, intent.component!!.className)
        // The restriction screen is built from that exact intent, so it sees whatever extras home
        // put on it.
        val restriction = Robolectric.buildActivity(RestrictionActivity::class.java, intent).setup().get()
        assertEquals("Your membership has moved", restriction.findViewById<TextView>(R.id.headerText).text.toString())
        assertEquals("Your membership is now available in your partner's app.", restriction.findViewById<TextView>(R.id.messageText).text.toString())

        restriction.findViewById<View>(R.id.buttonUseCard).performClick()
        val card = shadowOf(restriction).nextStartedActivity
        assertEquals(UseCardActivity::class.java.name, card.component!!.className)
        // The card screen is asked to close when it finishes.
        assertTrue(card.getBooleanExtra("CLOSE_ON_FINISH", false))

        restriction.findViewById<View>(R.id.contactUs).performClick()
        assertEquals("https://www.members.example/contact", shadowOf(restriction).nextStartedActivity.getStringExtra("url"))

        // Registers an activity that handles the partner's store link, so the package manager can
        // resolve the download intent.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.co.partner.example"))
        shadowOf(restriction.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store.example"; name = "Store" }
        })
        restriction.findViewById<View>(R.id.buttonDownloadApp).performClick()
        // Only the intent's data is compared, not the package that would handle it.
        assertEquals(store.data, shadowOf(restriction).nextStartedActivity.data)
    }

    @Test
    fun aNewerRequiredVersionShowsTheUpdateDialogAndTheCurrentOneDoesNot() {
        signIn("home@members.example")
        val controller = home()
        // With the configuration the backend returns, no update dialog opens.
        assertNull(ShadowDialog.getLatestDialog())

        val preferences = EvviLorApp.preferences!!
        val current = preferences.homeConfiguration!!
        // This copy keeps every part of the stored configuration except the Android update entry.
        // That entry gets new lastImmediate and store-version strings.
        preferences.setHomeConfiguration(AppHomeConfiguration(current.homeScreenLinks,
            ForceUpdate(current.force_update!!.android.copy(lastImmediate = "7.10", playStoreCurrnetVersion = "7.10.1")),
            current.carouselLinks, current.app_restriction, current.app_urls))
        // Resuming makes home read the rewritten configuration again.
        controller.pause().resume()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The immediate update dialog cannot be dismissed by cancelling it, and its second button
        // reads Close App.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("Update v7.10.1 available", dialog.findViewById<TextView>(R.id.push_notification_title).text.toString())
        assertEquals("Close App", dialog.findViewById<TextView>(R.id.button_NotNow).text.toString())
    }

    @Test
    fun aFlexibleUpdateOnceDeclinedIsNotOfferedAgain() {
        signIn("home@members.example")
        // This home screen is opened through the log-in hub, as for a member already signed in at
        // start.
        val controller = SignedInMember.homeThroughHub()
        val preferences = EvviLorApp.preferences!!
        val current = preferences.homeConfiguration!!
        preferences.setHomeConfiguration(AppHomeConfiguration(current.homeScreenLinks,
            ForceUpdate(current.force_update!!.android.copy(updateType = "FLEXIBLE", playStoreCurrnetVersion = "7.5")),
            current.carouselLinks, current.app_restriction, current.app_urls))
        controller.pause().resume()
        val dialog = ShadowDialog.getLatestDialog()
        // Pressing Not Now on the flexible dialog declines the update.
        dialog.findViewById<View>(R.id.button_NotNow).performClick()
        controller.pause().resume()
        // After the next resume, the latest dialog is still the declined one and it is hidden, so
        // no new dialog was built.
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
    }

    @Test
    fun aRestrictedMemberWhoseMembershipExpiredIsToldSoInsteadOfSeeingTheCard() {
        // The card expired two days ago (2 × 86,400,000 ms) and carries a partner name, so home
        // still shows the restriction screen.
        backend.addMember(Member("expired@members.example", SignedInMember.PASSWORD, "Bo", "Member",
            listOf(Card("GS200004", expiryDate = Date(System.currentTimeMillis() - 2 * 86_400_000L), partnerName = "Lloyds"))))
        signIn("expired@members.example")
        val home = home().pause().resume().get()
        val restriction = Robolectric.buildActivity(RestrictionActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        restriction.findViewById<View>(R.id.buttonUseCard).performClick()
        // For an expired membership, Use Card starts no screen and shows a dialog instead.
        assertNull(shadowOf(restriction).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
