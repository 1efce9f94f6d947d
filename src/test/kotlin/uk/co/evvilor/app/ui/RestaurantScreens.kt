package uk.co.evvilor.app.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.main.discover.DiscoverFragment
import java.time.Duration

/** What the restaurant screens' tests share: waiting on the backend stand-in, lists and dialogs. */
object RestaurantScreens {

    /** Runs the main looper until [done], while the app's requests go to the stand-in. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Lays the list out tall enough for every row and returns the rows. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40_000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 40_000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The row of [list] whose [id] reads [text]. */
    fun row(list: RecyclerView, id: Int, text: String): View = list.rows().first { it.findViewById<TextView>(id)?.text == text }

    /** The restaurant names the discover list shows. */
    fun names(list: RecyclerView): List<String> = list.rows().mapNotNull { it.findViewById<TextView>(R.id.restaurant_name_label)?.text?.toString() }

    /** The discover list attached to the main screen, as a host does, once its first page is in. */
    fun openDiscoverList(): DiscoverFragment {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = DiscoverFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(R.id.switch_container, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.restaurants_recycler_view)
        waitUntil { list.adapter!!.itemCount > 1 }
        return fragment
    }

    /** Every text that the dialog on top shows. */
    fun dialogTexts(dialog: Dialog? = ShadowDialog.getLatestDialog()): List<String> {
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return dialog?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) }.orEmpty()
    }
}
