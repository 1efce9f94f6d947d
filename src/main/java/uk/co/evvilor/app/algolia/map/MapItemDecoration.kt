package uk.co.evvilor.app.algolia.map

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 8dp on each side of a map card, so the snapped cards stand apart. */
object MapItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (view.resources.displayMetrics.density * 8).toInt()
        outRect.set(space, 0, space, 0)
    }
}
