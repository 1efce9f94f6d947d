/*
 * Checks the account page that MainPagerAdapter hosts, first signed out and then signed in, by
 * attaching a pager to a fresh MainActivity each time. attach returns the adapter together with
 * the one resumed MainAccountFragment. The test can then tap views inside that fragment and
 * afterwards ask the adapter how it handles back. The signed-in half registers a member holding a
 * card before signing in, so the page shows the member's details and its main layout.
 */
package uk.co.evvilor.app.ui.main.mainaccount

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.main.MainPagerAdapter
import uk.co.evvilor.app.ui.main.MainScreenTest
import uk.co.evvilor.app.ui.main.notification.NotificationFragment
import uk.co.evvilor.host.Card

/** Nothing in the app hosts the pager: the test attaches it to MainActivity as a host would. */
@RunWith(RobolectricTestRunner::class)
class MainAccountFragmentTest : MainScreenTest() {

    private fun attach(main: MainActivity): Pair<MainPagerAdapter, MainAccountFragment> {
        val adapter = MainPagerAdapter(main.supportFragmentManager)
        // A ViewPager that hosts fragments needs an id, because fragments are added into a
        // container by id. generateViewId gives an id that does not clash with the layout ids.
        val pager = ViewPager(main).apply { id = View.generateViewId() }
        main.addContentView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pager.adapter = adapter
        // Pages are created and resumed only after layout and queued work run, so the lookup waits
        // until an account page is resumed.
        settle { main.supportFragmentManager.fragments.any { it is MainAccountFragment && it.isResumed } }
        // single fails if there is no account page or more than one, so later finds always target
        // the right fragment.
        return adapter to main.supportFragmentManager.fragments.filterIsInstance<MainAccountFragment>().single()
    }

    @Test
    fun theHubOpensItsPagesWhenAHostAttachesIt() {
        // No one is signed in yet, so the page shows its logged-out layout with a link to log in.
        val (_, loggedOut) = attach(main(0))
        assertEquals(View.VISIBLE, loggedOut.requireView().findViewById<View>(R.id.layout_main).visibility)
        loggedOut.requireView().findViewById<View>(R.id.please_login_link).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(loggedOut.requireActivity())!!.component!!.className)

        member("hub@example.com", Card("60000001", expiryDate = day(30)))
        signIn("hub@example.com")
        val (adapter, hub) = attach(main(0))
        val view = hub.requireView()
        // TextView text is a CharSequence, so it is turned into a String before being compared
        // with the expected label.
        assertEquals("ann.", view.findViewById<TextView>(R.id.textview_name).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_layout).visibility)
        view.findViewById<View>(R.id.LLview_notification).performClick()
        settle()
        // The notification row swaps NotificationFragment into the page's own child container and
        // shows a header with a back arrow. It does not open a new screen.
        assertTrue(hub.childFragmentManager.findFragmentById(R.id.switch_container) is NotificationFragment)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.header_layout).visibility)
        view.findViewById<View>(R.id.imageview_back).performClick()
        settle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_layout).visibility)
        // Once the page is back on its main layout, the adapter has nothing to undo, so false
        // means back is left to the activity.
        assertFalse(adapter.onBackPressed())
    }
}
