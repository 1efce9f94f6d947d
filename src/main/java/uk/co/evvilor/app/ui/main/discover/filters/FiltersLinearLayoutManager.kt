/*
 * A LinearLayoutManager that refuses vertical scrolling while the given SlidingLayer is in preview
 * mode, so the list stays still until the layer is fully opened.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.wunderlist.slidinglayer.SlidingLayer

class FiltersLinearLayoutManager(context: Context, private val slidingLayer: SlidingLayer) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean {
        return !slidingLayer.isInPreviewMode && super.canScrollVertically()
    }
}
