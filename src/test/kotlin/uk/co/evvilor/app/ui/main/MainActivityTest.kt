/*
 * Tests MainActivity through MainScreenTest's helpers. Bottom-navigation tabs and the CURRENT_ITEM
 * extra choose the visible fragment and whether the header shows. The use-card button picks
 * between the card screen and dialogs, by sign-in state and the default membership's state.
 * Network changes show and hide the offline banner. Views are read only after settle has run the
 * main looper.
 */
package uk.co.evvilor.app.ui.main

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.SearchFragment
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.account.AccountFragment
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionFragment
import uk.co.evvilor.app.ui.main.notification.NotificationFragment
import uk.co.evvilor.app.ui.main.plus.PlusFragment
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingFragment
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.host.Card

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : MainScreenTest() {

    /**
     * single fails the test unless exactly one fragment is visible, so a tab switch that left two
     * shown would be caught.
     */
    private fun MainActivity.shown(): Fragment = supportFragmentManager.fragments.single { it.isVisible }
    private fun MainActivity.header() = findViewById<View>(R.id.headerSection).visibility

    @Test
    fun tabsSwitchAndCurrentItemOpensItsScreenWithItsHeader() {
        val main = main()
        assertTrue(main.shown() is SearchFragment)
        assertEquals(View.GONE, main.header())
        main.findViewById<View>(R.id.navigation_account).performClick()
        settle()
        assertTrue(main.shown() is AccountFragment)
        assertEquals(View.VISIBLE, main.header())
        main.findViewById<View>(R.id.navigation_plus).performClick()
        settle()
        assertTrue(main.shown() is PlusFragment)
        assertEquals(View.GONE, main.header())

        // Items 4, 5 and 10 each open an account sub-screen with the account tab selected in the
        // bottom bar; only the deletion screen hides the header.
        for ((item, screen, header) in listOf(Triple(4, NotificationFragment::class, View.VISIBLE),
                Triple(5, ViewSavingFragment::class, View.VISIBLE), Triple(10, AccountDeletionFragment::class, View.GONE))) {
            val opened = main(item)
            assertTrue("$item opens ${screen.simpleName}", screen.isInstance(opened.shown()))
            assertEquals(header, opened.header())
            assertEquals(R.id.navigation_account, opened.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navigation).selectedItemId)
        }
    }

    @Test
    fun useCardOpensTheCardForAnActiveUnexpiredDefaultMembershipAndTheDialogOtherwise() {
        val main = main()
        // Signed out, the button shows a not-logged-in dialog whose first button leads to login.
        main.findViewById<View>(R.id.use_card).performClick()
        assertEquals(main.getString(R.string.details_not_logged_in_title), dialogTitle())
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        // Robolectric's nextStartedActivity removes the intent it returns, so each later check
        // sees only starts made after this one.
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)

        // The first membership is inactive; the default one is active: the card opens.
        member("use@example.com", Card("20000001", expiryDate = day(30), isActive = false), Card("20000002", expiryDate = day(30)))
        signIn("use@example.com")
        prefs.setDefaultMembershup("20000002", prefs.customer)
        val signedIn = main()
        signedIn.findViewById<View>(R.id.use_card).performClick()
        assertEquals(UseCardActivity::class.java.name, nextStarted(signedIn)!!.component!!.className)

        // Making the inactive card the default turns the same tap into the no-valid-card dialog:
        // its first button opens a web page, its second the add-card screen.
        prefs.setDefaultMembershup("20000001", prefs.customer)
        signedIn.findViewById<View>(R.id.use_card).performClick()
        assertEquals(signedIn.getString(R.string.no_valid_card_message), dialogTitle())
        dialog()!!.findViewById<View>(R.id.button_1).performClick()
        assertEquals(WebViewActivity::class.java.name, nextStarted(signedIn)!!.component!!.className)
        signedIn.findViewById<View>(R.id.use_card).performClick()
        dialog()!!.findViewById<View>(R.id.button_2).performClick()
        assertEquals(AddCardActivity::class.java.name, nextStarted(signedIn)!!.component!!.className)
    }

    @Test
    fun connectivityShowsAndHidesTheOfflineBanner() {
        val main = main()
        val banner = main.findViewById<View>(R.id.snackbar_container)
        assertEquals(View.GONE, banner.visibility)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Sets the shadow's active network info, then notifies every registered callback of
        // availability or loss, so both ways of reading connectivity see the same state; settle
        // lets the banner change run.
        fun network(state: NetworkInfo.State, detailed: NetworkInfo.DetailedState, connected: Boolean) {
            shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state))
            shadowOf(connectivity).networkCallbacks.toList().forEach {
                if (connected) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1))
            }
            settle()
        }
        // A disconnected state with a lost callback must bring the banner up; a connected state
        // with an available callback must take it down again.
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED, false)
        assertEquals(View.VISIBLE, banner.visibility)
        network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED, true)
        assertEquals(View.GONE, banner.visibility)
    }
}
