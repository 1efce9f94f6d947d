package uk.co.evvilor.app.algolia.result

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 4dp around each cell of the two-column grid, 8dp between neighbours. */
object GridItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (view.resources.displayMetrics.density * 4).toInt()
        outRect.set(space, space, space, space)
    }
}
