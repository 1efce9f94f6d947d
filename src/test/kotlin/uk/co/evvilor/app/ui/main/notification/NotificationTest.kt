/*
 * Exercises the notification settings page that main(4) opens. It works the page's toggle buttons,
 * then reads back what the page stored in prefs and what it passed to MobileCore. stored lists the
 * four push preferences in a fixed order: all, restaurant, plus, membership. lastRegistration
 * reads the data of the latest collectPii call. The second test first blocks app notifications
 * through Robolectric's NotificationManager shadow and later withdraws the consent set by
 * setOTNeolanePerssion, so each gate is seen on its own.
 */
package uk.co.evvilor.app.ui.main.notification

import android.app.NotificationManager
import android.view.View
import android.widget.CompoundButton
import com.adobe.marketing.mobile.MobileCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.main.MainScreenTest

@RunWith(RobolectricTestRunner::class)
class NotificationTest : MainScreenTest() {

    private fun stored() = listOf(prefs.getPushPreferenceAll(), prefs.getPushPreferenceRestaurant(),
        prefs.getPushPreferencePlus(), prefs.getPushPreferenceMembership())

    /**
     * last throws if no collectPii call was recorded, so each check also proves that the page made
     * such a call.
     */
    private fun lastRegistration() = MobileCore.recorded.last { it.name == "collectPii" }.data!!

    @Test
    fun togglesAreStoredAndRegisteredThroughThePushCode() {
        val main = main(4)
        val all = main.findViewById<CompoundButton>(R.id.tbAll)
        val restaurant = main.findViewById<CompoundButton>(R.id.tbRestaurant)
        assertTrue(all.isChecked)

        // Turning the master toggle off clears every category and disables the category toggles.
        all.performClick()
        settle()
        assertEquals(listOf(false, false, false, false), stored())
        assertFalse(restaurant.isEnabled)
        assertEquals("T", lastRegistration()["Opted_out_app"])

        all.performClick()
        settle()
        // Turning it back on sets all four again, so the restaurant change below starts from a
        // known state.
        assertEquals(listOf(true, true, true, true), stored())
        restaurant.performClick()
        settle()
        // Only the restaurant entry changes. The master entry stays on while the other categories
        // remain on.
        assertEquals(listOf(true, false, true, true), stored())
        assertEquals("N", lastRegistration()["Allowed_restaurant_news_app"])
    }

    @Test
    fun theSystemPermissionAndTheConsentGateTheToggles() {
        // With notifications blocked by the system and the master preference off, a tap must leave
        // everything off and open a dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .setNotificationsEnabled(false)
        prefs.setPushPreferenceAll(false)
        val main = main(4)
        main.findViewById<CompoundButton>(R.id.tbAll).performClick()
        settle()
        assertFalse(main.findViewById<CompoundButton>(R.id.tbAll).isChecked)
        assertFalse(prefs.getPushPreferenceAll())
        // The dialog's OK opens the system's per-app notification settings, recognised here by the
        // Settings action string.
        dialog()!!.findViewById<View>(R.id.button_Ok).performClick()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted(main)!!.action)
        // Back from the system settings with notifications allowed, the same screen turns them on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .setNotificationsEnabled(true)
        // The same activity is reused with no restart, so the permission is checked again on the
        // tap itself.
        main.findViewById<CompoundButton>(R.id.tbAll).performClick()
        settle()
        assertEquals(listOf(true, true, true, true), stored())

        // With this consent withdrawn, a newly opened page shows a dialog asking for it, and
        // choosing not now closes the page.
        prefs.setOTNeolanePerssion(false)
        val gated = main(4)
        assertEquals(gated.getString(R.string.allow_notification_ot_header),
            dialog()!!.findViewById<android.widget.TextView>(R.id.push_notification_title).text.toString())
        dialog()!!.findViewById<View>(R.id.button_NotNow).performClick()
        assertTrue(gated.isFinishing)
    }
}
