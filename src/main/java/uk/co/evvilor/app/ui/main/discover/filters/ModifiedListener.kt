package uk.co.evvilor.app.ui.main.discover.filters

/**
 * Told by a filter's data when its selection changes. With modifyButtonsOnly false the list is
 * rebound too; true refreshes only the clear and apply buttons.
 */
interface ModifiedListener {
    fun onModified(modifyButtonsOnly: Boolean = false)
}
