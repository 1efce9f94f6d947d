/*
 * Lays a two-child row out from four rectangles that onLayout works out from the children's
 * measured sizes and the drag edge: where the main and secondary views sit open and closed.
 * ViewDragHelper drags only the main view between its two positions, and onViewReleased chooses
 * open or close. open and close either slide through the settle runnable or jump with place. Every
 * state assignment goes through the state setter, which reports it to onStateChanged.
 */
package uk.co.evvilor.app.util.viewsaving

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import uk.co.evvilor.app.R
import kotlin.math.abs
import kotlin.math.max

/**
 * A row that the user drags aside to reveal a hidden secondary view (child 0) under or beside its
 * main view (child 1), from the dragEdge attr's side. In "normal" mode the secondary view stays put
 * under the main one; in "same_level" mode it slides in with it. A fling faster than flingVelocity
 * (dp/s) or a drag past half way opens the row, anything else closes it.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    companion object {
        /**
         * CLOSING and OPENING last while a slide settles, DRAGGING while a finger moves the row.
         */
        const val STATE_CLOSE = 0
        const val STATE_CLOSING = 1
        const val STATE_OPEN = 2
        const val STATE_OPENING = 3
        const val STATE_DRAGGING = 4

        /**
         * Any other dragEdge value is laid out as the bottom edge.
         */
        private const val DRAG_EDGE_LEFT = 1
        private const val DRAG_EDGE_RIGHT = 2
        private const val DRAG_EDGE_TOP = 4
        /**
         * A mode of 0 or any other value means normal.
         */
        private const val MODE_SAME_LEVEL = 1
    }

    private val dragEdge: Int
    private val mode: Int
    private val flingVelocity: Int
    private val minDistRequestDisallowParent: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout)
        dragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_LEFT)
        mode = a.getInt(R.styleable.SwipeRevealLayout_mode, 0)
        // 300 dp/s unless the attribute says otherwise.
        flingVelocity = a.getInt(R.styleable.SwipeRevealLayout_flingVelocity, 300)
        // Defaults to one dp in pixels and never less than 1 px.
        minDistRequestDisallowParent = a.getDimensionPixelSize(
            R.styleable.SwipeRevealLayout_minDistRequestDisallowParent,
            resources.displayMetrics.density.toInt().coerceAtLeast(1)
        )
        a.recycle()
    }

    /**
     * Set by onLayout; before the first layout all are empty, so the drag ranges are 0.
     */
    private val mainClosed = Rect()
    private val mainOpen = Rect()
    private val secondaryClosed = Rect()
    private val secondaryOpen = Rect()
    /**
     * Where the main view was when captured, for measuring how far a drag has gone.
     */
    private var dragStartLeft = 0
    private var dragStartTop = 0

    /** Told of every state this layout takes, by ViewBinderHelper. */
    internal var onStateChanged: ((Int) -> Unit)? = null

    /**
     * Every assignment reports, even one that repeats the current state.
     */
    private var state = STATE_CLOSE
        set(value) {
            field = value
            onStateChanged?.invoke(value)
        }

    val isOpened: Boolean
        get() = state == STATE_OPEN

    val isClosed: Boolean
        get() = state == STATE_CLOSE

    /**
     * Child order is fixed: the secondary view is child 0 and the main view child 1.
     */
    private val mainView: View
        get() = getChildAt(1)

    private val secondaryView: View
        get() = getChildAt(0)

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {

        // Only the main view can be dragged, and only when both children exist.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = childCount > 1 && child == mainView

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            dragStartLeft = capturedChild.left
            dragStartTop = capturedChild.top
        }

        // One of the two ranges is always 0, so the helper drags along a single axis.
        override fun getViewHorizontalDragRange(child: View): Int = abs(mainOpen.left - mainClosed.left)

        override fun getViewVerticalDragRange(child: View): Int = abs(mainOpen.top - mainClosed.top)

        // For a left edge with a 200 px secondary view and no padding, left is kept within 0..200.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(minOf(mainClosed.left, mainOpen.left), maxOf(mainClosed.left, mainOpen.left))

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            top.coerceIn(minOf(mainClosed.top, mainOpen.top), maxOf(mainClosed.top, mainOpen.top))

        // In same-level mode the secondary view moves by the same delta, so both slide together.
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (mode == MODE_SAME_LEVEL) {
                secondaryView.offsetLeftAndRight(dx)
                secondaryView.offsetTopAndBottom(dy)
            }
            // Once the row has really moved, the list around it may no longer take the gesture.
            val moved = abs(left - dragStartLeft) + abs(top - dragStartTop)
            // Parents are asked to stop intercepting only during a finger drag, not while
            // settling.
            if (state == STATE_DRAGGING && moved >= minDistRequestDisallowParent) {
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            invalidate()
        }

        // Velocity is turned into dp/s and signed so that positive means toward opening: the left
        // and top edges open with a positive speed, the right and bottom with a negative one.
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val horizontal = dragEdge == DRAG_EDGE_LEFT || dragEdge == DRAG_EDGE_RIGHT
            val sign = if (dragEdge == DRAG_EDGE_LEFT || dragEdge == DRAG_EDGE_TOP) 1 else -1
            val velocity = sign * (if (horizontal) xvel else yvel) / resources.displayMetrics.density
            val moved = abs(releasedChild.left - mainClosed.left) + abs(releasedChild.top - mainClosed.top)
            val range = abs(mainOpen.left - mainClosed.left) + abs(mainOpen.top - mainClosed.top)
            // With flingVelocity 300 and a range of 200 px, a release at 120 px opens unless flung
            // back faster than 300 dp/s, since 240 >= 200; a fling toward opening of 300 dp/s or
            // more opens from anywhere.
            if (velocity >= flingVelocity || (velocity > -flingVelocity && moved * 2 >= range)) open(true) else close(true)
        }

        override fun onViewDragStateChanged(dragState: Int) {
            when (dragState) {
                ViewDragHelper.STATE_DRAGGING -> state = STATE_DRAGGING
                // At rest the row counts as open only when the main view is exactly at mainOpen;
                // any other resting place counts as closed.
                ViewDragHelper.STATE_IDLE -> state =
                    if (mainView.left == mainOpen.left && mainView.top == mainOpen.top) STATE_OPEN else STATE_CLOSE
            }
        }
    })

    /** Moves the settling row on each animation frame until it rests. */
    private val settle = object : Runnable {
        override fun run() {
            // Reposts itself each frame while the helper is still moving the view; when it stops,
            // the helper goes idle and onViewDragStateChanged sets the final state.
            if (dragHelper.continueSettling(false)) ViewCompat.postOnAnimation(this@SwipeRevealLayout, this)
        }
    }

    fun open(animate: Boolean) = moveTo(true, animate)

    fun close(animate: Boolean) = moveTo(false, animate)

    /**
     * Does nothing until both children exist.
     */
    private fun moveTo(open: Boolean, animate: Boolean) {
        if (childCount < 2) return
        val target = if (open) mainOpen else mainClosed
        // smoothSlideViewTo returns false when the view is already at the target, and the else
        // branch then just sets the state and lays the views out.
        if (animate && dragHelper.smoothSlideViewTo(mainView, target.left, target.top)) {
            state = if (open) STATE_OPENING else STATE_CLOSING
            ViewCompat.postOnAnimation(this, settle)
        } else {
            // Stops any slide in progress before jumping.
            dragHelper.abort()
            state = if (open) STATE_OPEN else STATE_CLOSE
            place()
        }
    }

    /**
     * The helper intercepts only once it judges the gesture a drag, so taps still reach the
     * children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    /**
     * Returning true keeps the rest of the gesture coming here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    /**
     * The row's own size is the largest child plus padding, limited by the parent's specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width = max(width, child.measuredWidth)
            height = max(height, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
        // Children that match the parent take the row's final size, e.g. the secondary view
        // growing to the height of the main one.
        val innerWidth = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val innerHeight = MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams
            // Only children that match the parent on at least one axis are measured again; the
            // other axis keeps its measured size.
            if (params.width == LayoutParams.MATCH_PARENT || params.height == LayoutParams.MATCH_PARENT) {
                child.measure(
                    if (params.width == LayoutParams.MATCH_PARENT) innerWidth
                    else MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                    if (params.height == LayoutParams.MATCH_PARENT) innerHeight
                    else MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    /**
     * Needs both children; until then it lays out nothing.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount < 2) return
        val main = mainView
        val secondaryWidth = secondaryView.measuredWidth
        val secondaryHeight = secondaryView.measuredHeight
        mainClosed.set(paddingLeft, paddingTop, paddingLeft + main.measuredWidth, paddingTop + main.measuredHeight)
        // The main view opens by the secondary view's size toward the side opposite the drag edge;
        // for a right edge and a 150 px secondary view, mainOpen is mainClosed moved 150 px left.
        val (dx, dy) = when (dragEdge) {
            DRAG_EDGE_LEFT -> secondaryWidth to 0
            DRAG_EDGE_RIGHT -> -secondaryWidth to 0
            DRAG_EDGE_TOP -> 0 to secondaryHeight
            else -> 0 to -secondaryHeight
        }
        mainOpen.set(mainClosed)
        mainOpen.offset(dx, dy)
        // Where the secondary view shows when the row is open: at the dragged edge.
        val left = if (dragEdge == DRAG_EDGE_RIGHT) mainClosed.right - secondaryWidth else mainClosed.left
        val top = if (dx == 0 && dy < 0) mainClosed.bottom - secondaryHeight else mainClosed.top
        secondaryOpen.set(left, top, left + secondaryWidth, top + secondaryHeight)
        secondaryClosed.set(secondaryOpen)
        // In same-level mode the closed secondary view sits outside the row by its own size and
        // slides in beside the main view.
        if (mode == MODE_SAME_LEVEL) secondaryClosed.offset(-dx, -dy)
        // Children are placed for the current state, so a relayout keeps an open row open.
        place()
    }

    /** Lays both children out where the current state puts them. */
    private fun place() {
        if (childCount < 2) return
        // OPENING counts as open, so a layout during an opening slide puts both views at the open
        // positions.
        val open = state == STATE_OPEN || state == STATE_OPENING
        val main = if (open) mainOpen else mainClosed
        val secondary = if (open) secondaryOpen else secondaryClosed
        mainView.layout(main.left, main.top, main.right, main.bottom)
        secondaryView.layout(secondary.left, secondary.top, secondary.right, secondary.bottom)
    }
}
