/*
 * Runs EasyFlipView's horizontal flip on Robolectric's main looper. It checks the listener, the
 * side flag and the children's visibility once the animation ends. A plain Application is
 * configured, so the app's own application class is not started. turnTime first holds the start
 * time, and the listener replaces it with the time elapsed.
 */
package uk.co.evvilor.app.util

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.evvilor.app.util.animation.EasyFlipView
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EasyFlipViewTest {

    @Test
    fun flipTurnsTheCardToItsBackAndTellsTheListenerWhenTheTurnEnds() {
        val card = EasyFlipView(RuntimeEnvironment.getApplication())
        val back = View(card.context).also { card.addView(it) }
        // Back is added first and front second. The final visibilities show that the view treats
        // the later child as the front.
        val front = View(card.context).also { card.addView(it) }
        val sides = mutableListOf<EasyFlipView.FlipState>()
        var turnTime = 0L
        card.flipDuration = 1000
        card.setToHorizontalType()
        card.setOnFlipListener(object : EasyFlipView.OnFlipAnimationListener {
            override fun onViewFlipCompleted(flipView: EasyFlipView, newCurrentSide: EasyFlipView.FlipState) {
                sides += newCurrentSide
                // Turns the stored start time into the elapsed time. With flipDuration 1000, it
                // should be at least 1000 ms.
                turnTime = SystemClock.uptimeMillis() - turnTime
            }
        })

        turnTime = SystemClock.uptimeMillis()
        card.flipTheView()
        // The call itself changes nothing. The side and the listener update only when the
        // animation finishes.
        assertTrue(sides.isEmpty())
        assertFalse(card.isBackSide)
        // Two seconds of looper time cover the 1000 ms flip.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        assertEquals(listOf(EasyFlipView.FlipState.BACK_SIDE), sides)
        assertTrue(card.isBackSide)
        assertTrue("turn took $turnTime ms", turnTime >= 1000)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(back.visibility, front.visibility))
    }
}
