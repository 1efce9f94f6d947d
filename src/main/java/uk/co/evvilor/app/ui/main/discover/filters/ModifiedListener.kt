package uk.co.evvilor.app.ui.main.discover.filters

/**
 * Told by the filter data when a selection changes. The default redraws the whole list; true
 * updates the Clear and Apply buttons only.
 */
interface ModifiedListener {
    fun onModified(modifyButtonsOnly: Boolean = false)
}
