/*
 * Builds two SwipeRevealLayout rows in a real activity and binds them to ViewBinderHelper under
 * keys a and b, with only one row allowed open. It then opens each row in turn and checks the
 * helper's stored states and where each row's moving view sits.
 */
package uk.co.evvilor.app.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.evvilor.app.util.viewsaving.SwipeRevealLayout
import uk.co.evvilor.app.util.viewsaving.ViewBinderHelper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewBinderHelperTest {

    @Test
    fun openingOneRowClosesTheOtherWhenOnlyOneMayBeOpen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val rows = List(2) { SwipeRevealLayout(activity).also { list.addView(it, -1, 100) } }
        // The first child, 120 px wide, is the part a swipe reveals. The second fills the row and
        // is the one that moves, so an open row shows its second child at left 120.
        rows.forEach { it.addView(View(activity), 120, 100); it.addView(View(activity), -1, 100) }
        activity.setContentView(list)
        // Runs layout so both rows have measured children before they are opened.
        shadowOf(Looper.getMainLooper()).idle()
        val helper = ViewBinderHelper().apply { setOpenOnlyOne(true) }
        helper.bind(rows[0], "a")
        helper.bind(rows[1], "b")

        rows[0].open(false)
        // Opening b while a is open makes the helper close a, since only one row may stay open.
        // The result is a at 0 and b at 120.
        rows[1].open(true)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        assertEquals(mapOf("a" to SwipeRevealLayout.STATE_CLOSE, "b" to SwipeRevealLayout.STATE_OPEN), helper.mapStates)
        assertEquals(listOf(0, 120), rows.map { it.getChildAt(1).left })
    }
}
