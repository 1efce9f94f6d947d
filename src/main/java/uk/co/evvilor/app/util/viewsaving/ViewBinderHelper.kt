package uk.co.evvilor.app.util.viewsaving

/**
 * Keeps each list row's SwipeRevealLayout open or closed by the row's id while the views are
 * recycled, and with open-only-one set closes the other rows when one starts to open.
 */
class ViewBinderHelper {

    val mapStates: MutableMap<String, Int> = HashMap()
    val mapLayouts: MutableMap<String, SwipeRevealLayout> = HashMap()
    private var openOnlyOne = false

    fun bind(layout: SwipeRevealLayout?, id: String) {
        if (layout == null) return
        // A recycled layout leaves the id it showed before.
        mapLayouts.values.remove(layout)
        mapLayouts[id] = layout
        layout.onStateChanged = { state ->
            mapStates[id] = state
            if (openOnlyOne && state != SwipeRevealLayout.STATE_CLOSE && state != SwipeRevealLayout.STATE_CLOSING) {
                closeOthers(id)
            }
        }
        when (mapStates[id]) {
            SwipeRevealLayout.STATE_OPEN, SwipeRevealLayout.STATE_OPENING -> layout.open(false)
            else -> layout.close(false)
        }
    }

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun closeLayout(id: String) {
        mapStates[id] = SwipeRevealLayout.STATE_CLOSE
        mapLayouts[id]?.close(true)
    }

    private fun closeOthers(id: String) {
        for (otherId in mapStates.keys.toList()) {
            if (otherId != id) mapStates[otherId] = SwipeRevealLayout.STATE_CLOSE
        }
        for ((otherId, layout) in mapLayouts.entries.toList()) {
            if (otherId != id && !layout.isClosed) layout.close(true)
        }
    }
}
