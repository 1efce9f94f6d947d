/*
 * Turns a two-child frame between its faces. The init block reads the XML attributes, which pick
 * the animator resources and the timing, and loadAnimators builds the out and in sets and hooks
 * onFlipEnded to the end of the in set. A flip starts from flipTheView, by code or on a touch's
 * ACTION_UP, aiming the out set at the showing face and the in set at the hidden one. currentSide
 * changes only when the in set ends, so it and the guard in flipTheView both depend on that
 * listener.
 */
package uk.co.evvilor.app.util.animation

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import uk.co.evvilor.app.R

/**
 * A card with two faces that turns over: child 0 is the back and child 1 the front, as
 * use_card_activity lays them out. [flipTheView] plays the animators of res/animator (or those
 * named by animFlipInId/animFlipOutId), hides the face turned away at the end and then tells the
 * listener which side shows.
 */
class EasyFlipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Reported to the listener after each completed flip.
     */
    enum class FlipState { FRONT_SIDE, BACK_SIDE }

    interface OnFlipAnimationListener {
        fun onViewFlipCompleted(flipView: EasyFlipView, newCurrentSide: FlipState)
    }

    private var animatorOut = AnimatorSet()
    private var animatorIn = AnimatorSet()
    private var listener: OnFlipAnimationListener? = null
    private var currentSide = FlipState.FRONT_SIDE

    /**
     * flipOnTouch lets a tap flip the card; flipEnabled turns flipping off entirely;
     * flipOnceEnabled allows no flip away from the back.
     */
    private var flipOnTouch = true
    private var flipEnabled = true
    private var flipOnceEnabled = false
    /**
     * Returns to the front autoFlipBackTime ms after reaching the back.
     */
    private var autoFlipBack = false
    private var autoFlipBackTime = 1000
    private var vertical = false
    private var fromLeftOrBack = false
    /**
     * A resource id of 0 means the built-in animators are used.
     */
    private var animFlipInId = 0
    private var animFlipOutId = 0

    /**
     * Changing it retimes the current animators at once.
     */
    var flipDuration: Int = resources.getInteger(R.integer.card_flip_time_full)
        set(value) {
            field = value
            // In init this runs before loadAnimators, on the empty starting sets, so it changes
            // nothing there; loadAnimators times the real sets afterwards.
            timeAnimators()
        }

    val isBackSide: Boolean
        get() = currentSide == FlipState.BACK_SIDE

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.easy_flip_view)
        flipOnTouch = a.getBoolean(R.styleable.easy_flip_view_flipOnTouch, flipOnTouch)
        flipEnabled = a.getBoolean(R.styleable.easy_flip_view_flipEnabled, flipEnabled)
        flipOnceEnabled = a.getBoolean(R.styleable.easy_flip_view_flipOnceEnabled, flipOnceEnabled)
        autoFlipBack = a.getBoolean(R.styleable.easy_flip_view_autoFlipBack, autoFlipBack)
        autoFlipBackTime = a.getInt(R.styleable.easy_flip_view_autoFlipBackTime, autoFlipBackTime)
        // The value 1 selects vertical and any other value horizontal; flipFrom is read the same
        // way.
        vertical = a.getInt(R.styleable.easy_flip_view_flipType, 0) == 1
        fromLeftOrBack = a.getInt(R.styleable.easy_flip_view_flipFrom, 0) == 1
        animFlipInId = a.getResourceId(R.styleable.easy_flip_view_animFlipInId, 0)
        animFlipOutId = a.getResourceId(R.styleable.easy_flip_view_animFlipOutId, 0)
        flipDuration = a.getInt(R.styleable.easy_flip_view_flipDuration, flipDuration)
        a.recycle()
        loadAnimators()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Camera distance is 8000 times density, moving the virtual camera far back so the rotated
        // faces keep a mild perspective.
        val distance = 8000 * resources.displayMetrics.density
        for (i in 0 until childCount) getChildAt(i).cameraDistance = distance
        // Only the front (child 1) shows at first; a single child stays visible.
        if (childCount > 1) getChildAt(0).visibility = View.GONE
    }

    /**
     * Reloading builds new sets and attaches a new end listener, so a flip in progress keeps its
     * old sets.
     */
    fun setToHorizontalType() {
        vertical = false
        loadAnimators()
    }

    fun setOnFlipListener(listener: OnFlipAnimationListener) {
        this.listener = listener
    }

    fun flipTheView() {
        // A tap during a running flip is ignored, as is a frame with fewer than two children.
        if (!flipEnabled || childCount < 2 || animatorOut.isStarted || animatorIn.isStarted) return
        if (flipOnceEnabled && isBackSide) return
        val back = getChildAt(0)
        val front = getChildAt(1)
        // Both faces show during the turn; onFlipEnded hides the one turned away.
        back.visibility = View.VISIBLE
        front.visibility = View.VISIBLE
        // currentSide still names the side showing before the turn, because it changes only at the
        // end.
        animatorOut.setTarget(if (isBackSide) back else front)
        animatorIn.setTarget(if (isBackSide) front else back)
        animatorOut.start()
        animatorIn.start()
    }

    /**
     * When flipping on touch, every event is consumed so the gesture's ACTION_UP arrives here and
     * flips the card.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || !flipOnTouch) return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP) flipTheView()
        return true
    }

    private fun loadAnimators() {
        // A custom animator id wins; otherwise the axis and starting side pick one of four
        // built-in pairs.
        val outId = if (animFlipOutId != 0) animFlipOutId else when {
            vertical -> if (fromLeftOrBack) R.animator.animation_vertical_front_out else R.animator.animation_vertical_flip_out
            else -> if (fromLeftOrBack) R.animator.animation_horizontal_right_out else R.animator.animation_horizontal_flip_out
        }
        val inId = if (animFlipInId != 0) animFlipInId else when {
            vertical -> if (fromLeftOrBack) R.animator.animation_vertical_flip_front_in else R.animator.animation_vertical_flip_in
            else -> if (fromLeftOrBack) R.animator.animation_horizontal_right_in else R.animator.animation_horizontal_flip_in
        }
        // Each resource must hold a set, or this cast throws.
        animatorOut = AnimatorInflater.loadAnimator(context, outId) as AnimatorSet
        animatorIn = AnimatorInflater.loadAnimator(context, inId) as AnimatorSet
        animatorIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = onFlipEnded()
        })
        timeAnimators()
    }

    /** The turn lasts [flipDuration]; the faces swap their alpha half way through it. */
    private fun timeAnimators() {
        // With flipDuration 600, each rotation lasts 600 ms and each delayed animator, such as the
        // alpha swap, starts at 300 ms; animators with no delay keep theirs.
        for (anim in animatorOut.childAnimations + animatorIn.childAnimations) {
            val property = (anim as? ObjectAnimator)?.propertyName
            if (property == "rotationX" || property == "rotationY") anim.duration = flipDuration.toLong()
            else if (anim.startDelay > 0) anim.startDelay = flipDuration / 2L
        }
    }

    private fun onFlipEnded() {
        // The side changes first, so isBackSide below already refers to the new side.
        currentSide = if (isBackSide) FlipState.FRONT_SIDE else FlipState.BACK_SIDE
        getChildAt(0).visibility = if (isBackSide) View.VISIBLE else View.GONE
        getChildAt(1).visibility = if (isBackSide) View.GONE else View.VISIBLE
        listener?.onViewFlipCompleted(this, currentSide)
        // The delayed flip checks again, so a flip back to the front in the meantime is not
        // undone.
        if (autoFlipBack && isBackSide) postDelayed({ if (isBackSide) flipTheView() }, autoFlipBackTime.toLong())
    }
}
