/*
 * Shows one filter's options in a sliding layer that a presenter fills through FilterContract.
 * showFilter links the view and presenter, sets the title and body size, and picks the error panel
 * or the list. It also installs a listener that fades the TransitionDrawable background and
 * animates the error panel between preview and full height as the layer moves. It then attaches
 * the list, wires the apply and clear buttons, calls onViewReady and opens the preview. The
 * semiOpened and isShowing flags track the layer's phase across those callbacks.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wunderlist.slidinglayer.SlidingLayer
import uk.co.evvilor.app.R

class FilterOverlay : SlidingLayer, FilterContract.View {

    /**
     * True once the preview has been reached; keeps the error panel from being animated to preview
     * height again until the layer opens fully or closes.
     */
    var semiOpened = false
    /**
     * True from the first preview until the layer closes; stops the background fade from starting
     * twice and makes dispatchTouchEvent report every touch as consumed.
     */
    var isShowing = false
    var presenter: FilterContract.Presenter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun setPreviewOffsetDistance(previewOffsetDistance: Int) {
        super.setPreviewOffsetDistance(previewOffsetDistance)
        this.previewOffset = previewOffsetDistance
    }

    override fun close() {
        closeLayer(true)
    }

    override fun onDataLoaded() {
        findViewById<FrameLayout>(R.id.filter_error_container).visibility = GONE
        findViewById<RecyclerView>(R.id.sliding_layer_recycler_view).visibility = VISIBLE
    }

    /**
     * The presenter gets this view before onViewReady runs at the end, so its calls back into the
     * view reach this instance.
     */
    override fun showFilter(presenter: FilterContract.Presenter, error: Boolean) {
        this.presenter = presenter
        presenter.view = this

        findViewById<TextView>(R.id.filter_label).text = presenter.name
        setBodyHeight()
        resetErrorHeight()

        if (error) {
            findViewById<FrameLayout>(R.id.filter_error_container).visibility = VISIBLE
            findViewById<RecyclerView>(R.id.sliding_layer_recycler_view).visibility = GONE
            findViewById<TextView>(R.id.try_again_button).setOnClickListener { v -> presenter.onTryAgainPressed() }
        } else {
            findViewById<FrameLayout>(R.id.filter_error_container).visibility = GONE
            findViewById<RecyclerView>(R.id.sliding_layer_recycler_view).visibility = VISIBLE
        }

        // The background must be a TransitionDrawable or this cast throws; it fades forward over
        // 500 ms on preview and back on close.
        val transitionDrawable = background as TransitionDrawable
        setOnInteractListener(object : SlidingLayer.OnInteractListener {
            override fun onOpen() {
                semiOpened = false
                // Grows the error panel to fill everything but the title, e.g. a 1200 px layer
                // with a 56 px title gives 1144.
                changeErrorHeight(getHeight() - resources.getDimension(R.dimen.filter_overlay_title_height).toInt())
            }

            override fun onShowPreview() {
                if (!isShowing) {
                    transitionDrawable.startTransition(500)
                }
                isShowing = true
            }

            override fun onClose() {
                transitionDrawable.reverseTransition(500)
            }

            override fun onOpened() {

            }

            override fun onClosed() {
                isShowing = false
                semiOpened = false
                resetErrorHeight()
            }

            override fun onPreviewShowed() {
                if (!semiOpened) {
                    semiOpened = true
                    changeErrorHeight(getPreviewHeight())
                }
            }
        })

        findViewById<RecyclerView>(R.id.sliding_layer_recycler_view).apply {
            // This layout manager blocks list scrolling while the layer is in preview mode.
            layoutManager = FiltersLinearLayoutManager(context, this@FilterOverlay)
            adapter = presenter.adapter
        }

        setup()

        presenter.onViewReady()

        openPreview(true)
    }

    override fun showApply() {
        findViewById<TextView>(R.id.apply_button).visibility = VISIBLE
    }

    override fun hideApply() {
        findViewById<TextView>(R.id.apply_button).visibility = INVISIBLE
    }

    override fun showClear() {
        findViewById<TextView>(R.id.clear_button).visibility = VISIBLE
    }

    override fun hideClear() {
        findViewById<TextView>(R.id.clear_button).visibility = INVISIBLE
    }

    /**
     * Height of the preview area below the filter title.
     */
    private fun getPreviewHeight(): Int {
        // The dimension is a float truncated to int; e.g. an offset of 400 and a title of 56.7
        // give 400 - 56 = 344.
        return previewOffset - resources.getDimension(R.dimen.filter_overlay_title_height).toInt()
    }


    /**
     * Changes filter_error_container's height w/ Animator.
     */
    private fun changeErrorHeight(height: Int) {
        // Animates from the panel's current measured height to the target over 300 ms, reassigning
        // layoutParams on each frame so the new height is laid out.
        ValueAnimator.ofInt(findViewById<FrameLayout>(R.id.filter_error_container).measuredHeight, height).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                findViewById<FrameLayout>(R.id.filter_error_container).layoutParams = findViewById<FrameLayout>(R.id.filter_error_container).layoutParams.apply { this.height = value }
            }
            duration = 300
        }.start()
    }

    /**
     * Resets filter_error_container height and set it to previewHeight.
     */
    private fun resetErrorHeight() {
        // Sets the height at once, without animation, so each showFilter and each close starts the
        // panel at preview size.
        findViewById<FrameLayout>(R.id.filter_error_container).layoutParams = findViewById<FrameLayout>(R.id.filter_error_container).layoutParams.apply { this.height = getPreviewHeight() }
    }

    /**
     * Resets filter_body_container height and set it to height of the OverlayView.
     */
    private fun setBodyHeight() {
        // Uses the overlay's current height, so it gives 0 if called before the overlay is laid
        // out.
        findViewById<LinearLayout>(R.id.filter_body_container).layoutParams = findViewById<LinearLayout>(R.id.filter_body_container).layoutParams.apply { this.height = this@FilterOverlay.height }
    }

    /**
     * Prepares the listeners for this view.
     */
    private fun setup() {
        findViewById<TextView>(R.id.apply_button).setOnClickListener { v -> presenter?.onApplyPressed() }
        findViewById<TextView>(R.id.clear_button).setOnClickListener { v -> presenter?.onClearPressed() }
    }

    /**
     * Last value passed to [setPreviewOffsetDistance].
     */
    private var previewOffset = 0

    override fun dispatchTouchEvent(motionEvent: MotionEvent?): Boolean {
        val dispatchTouchEvent = super.dispatchTouchEvent(motionEvent)

        // While showing, touches are reported as handled so they do not pass to views under the
        // layer, though super has already delivered them to children.
        if (isShowing) {
            return true
        } else {
            return dispatchTouchEvent
        }
    }
}
