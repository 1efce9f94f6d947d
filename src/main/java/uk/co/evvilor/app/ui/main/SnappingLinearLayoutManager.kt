/*
 * Makes smooth scrolls end with the target item aligned to the start of the list, instead of
 * stopping at the nearest visible edge.
 */
package uk.co.evvilor.app.ui.main

import android.content.Context
import android.graphics.PointF

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SnappingLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {


    override fun smoothScrollToPosition(recyclerView: RecyclerView,
                                        state: RecyclerView.State?, position: Int) {
        // A fresh scroller is built for each request and handed to the layout manager to run.
        val smoothScroller = TopSnappedSmoothScroller(recyclerView.context);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Delegates to the outer layout manager so the scroller knows which direction the target
         * lies in.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@SnappingLinearLayoutManager.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * Only the vertical preference is overridden, so horizontal lists keep the default
         * snapping.
         */
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
