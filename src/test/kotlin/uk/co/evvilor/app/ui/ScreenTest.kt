package uk.co.evvilor.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.host.BackendStandIn

/**
 * Screens run on EvviLorApp from the manifest against a backend stand-in started for each test
 * class, before the application is created.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            backend = BackendStandIn()
            System.setProperty("evvilor.backend.url", backend.start())
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    val preferences get() = EvviLorApp.preferences!!

    fun getString(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

    /** Runs the main looper, giving the backend real time to answer, until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("the screen did not settle", done())
    }

    /** Waits for [activity] to start another screen and returns its intent. */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for a dialog and returns its message. */
    fun dialogMessage(): String {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString()
    }
}
