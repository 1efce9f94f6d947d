package uk.co.evvilor.app.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A ScrollView that ignores touch scrolling while [isScrollingEnabled] is false, so that
 * TouchableWrapper can hand a two-finger pan to the map inside it.
 */
class LockableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    var isScrollingEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isScrollingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = isScrollingEnabled && super.onTouchEvent(ev)
}
