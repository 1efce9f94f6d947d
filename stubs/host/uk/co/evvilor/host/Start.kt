// Stand-in for the phone that hosts the app (the start command): Robolectric boots EvviLorApp from the
// manifest, the manifest's launcher activity starts with the backend stand-in on 127.0.0.1, the main
// looper's clock runs so the splash timers fire, and each screen that opens is printed with its
// visible texts. Commands read from standard input act as the user (see `help`); without any, the
// run ends once the screens settle.
package uk.co.evvilor.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlin.system.exitProcess

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartRun::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartRun {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shown = ""
    private val backend = BackendStandIn()

    @Test
    fun run() {
        System.setProperty("evvilor.backend.url", backend.start())
        // Frames follow the clock: a screen that animates for as long as it shows (the card's logo)
        // would otherwise keep setup's idle busy for ever.
        ShadowChoreographer.setPaused(true)
        try {
            // A phone is in touch mode once the user taps: a view losing focus passes it to no other.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            println("Backend stand-in at ${backend.url}; starting ${launcher.component!!.className}")
            open(launcher)
            settle()
            generateSequence { readLine() }.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
                .forEach { line ->
                    println("> $line")
                    if (line == "quit") return
                    try { command(line) } catch (e: Exception) { println("! ${e.javaClass.simpleName}: ${e.message}") }
                    settle()
                }
        } finally {
            backend.stop()
        }
    }

    private fun command(line: String) {
        val words = line.split(" ")
        val rest = line.substringAfter(" ", "")
        when (words[0]) {
            "help" -> println("tap <text|id|id#n> | type <id> <text> | slide <id> <step> | back | wait <seconds> | screen | " +
                "member <email> <password> <number>[,<number>...] [yyyy-MM-dd expiry] [pin] | quit")
            "tap" -> (find(rest) ?: error("nothing shows \"$rest\"")).let { tap(it) }
            "slide" -> (find(words[1]) as? SeekBar ?: error("no slider ${words[1]}")).let { // a drag to that step
                shadowOf(it).onSeekBarChangeListener?.onProgressChanged(it, words[2].toInt().also { p -> it.progress = p }, true)
            }
            "type" -> (find(words[1]) as? EditText ?: error("no field ${words[1]}")).setText(rest.substringAfter(" ", ""))
            "back" -> top()?.get()?.onBackPressed()
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(words[1].toLong()))
            "screen" -> shown = ""
            "member" -> {
                val expiry = words.getOrNull(4)?.let { SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(it) }
                    ?: java.util.Date(System.currentTimeMillis() + 365L * 86_400_000)
                backend.addMember(Member(words[1], words[2], "New", "Member",
                    words[3].split(",").map { Card(it, pin = words.getOrNull(5) ?: "", name = "New Member", expiryDate = expiry) }))
                println("member ${words[1]} added with membership ${words[3]}")
            }
            else -> println("unknown command; try help")
        }
    }

    /**
     * A tap lands on the view or its nearest clickable parent (a tile), or on the list row that holds it
     * (the account menu); a disabled view takes the tap and does nothing, as on a phone.
     */
    private fun tap(view: View) {
        if (view.isFocusableInTouchMode) view.requestFocus() // a touch on a text field puts the cursor there
        var v = view
        while (!v.isClickable && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View
        val list = v.parent as? AdapterView<*>
        if (v.isClickable || list == null) { if (v.isEnabled) v.performClick() }
        else list.getPositionForView(v).let { list.performItemClick(v, it, list.getItemIdAtPosition(it)) }
    }

    private fun top() = stack.lastOrNull()

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        print()
    }

    /**
     * Runs the main looper (timers included) and follows started and finished activities until the
     * screen has stayed the same for a while. Real time passes too, so that replies the app awaits on
     * its background threads (the backend stand-in's, for one) reach the main looper.
     */
    private fun settle() {
        var calm = 0
        repeat(300) {
            if (calm >= 8) return
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val activity = top()?.get() ?: return
            val next = shadowOf(activity).nextStartedActivity
                ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            when {
                next != null && next.component != null && isActivity(next) -> { open(next); calm = 0 }
                activity.isFinishing -> { stack.removeAt(stack.size - 1).pause().stop().destroy(); top()?.resume(); calm = 0 }
                print() -> calm = 0
                else -> calm++
            }
        }
    }

    private fun isActivity(intent: Intent) = try {
        Activity::class.java.isAssignableFrom(Class.forName(intent.component!!.className))
    } catch (e: ClassNotFoundException) { false }

    /** Prints the top activity's visible texts, and those of a dialog over it, when they changed. */
    private fun print(): Boolean {
        val activity = top()?.get() ?: return false
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val screen = listOfNotNull(activity.javaClass.simpleName to activity.window.decorView,
            dialog?.let { "dialog" to it.window!!.decorView }).joinToString("\n") { (title, root) ->
            val texts = ArrayList<String>()
            collect(root, texts)
            "== $title ==\n" + texts.joinToString("\n") { "  $it" }
        }
        if (screen == shown) return false
        println(screen)
        shown = screen
        return true
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val id = if (view.id > 0) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
            val text = view.text?.toString()?.takeIf { it.isNotBlank() }
                ?.let { if (view.transformationMethod is PasswordTransformationMethod) "*".repeat(it.length) else it }
                ?: (view as? EditText)?.hint?.let { "($it)" }
            val state = (view as? Checkable)?.let { if (it.isChecked) " [x]" else " [ ]" } ?: ""
            if (text != null || view is EditText || view is Checkable) out.add((if (id.isNotEmpty()) "$id: " else "") + (text ?: "") + state)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun find(key: String): View? {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: top()?.get()?.window?.decorView ?: return null
        val all = ArrayList<View>()
        fun walk(v: View) { if (v.isShown) { all.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) } }
        walk(root)
        // "<id>#<n>": the n-th shown view with that id (a card of a row of pictures).
        Regex("(.+)#(\\d+)").matchEntire(key)?.destructured?.let { (id, n) ->
            return all.filter { it.id > 0 && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == id }.getOrNull(n.toInt() - 1)
        }
        return all.firstOrNull { it.id > 0 && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == key }
            ?: all.firstOrNull { (it as? TextView)?.text?.toString().equals(key, true) }
            ?: all.firstOrNull { (it as? TextView)?.text?.toString()?.contains(key, true) == true }
    }
}
