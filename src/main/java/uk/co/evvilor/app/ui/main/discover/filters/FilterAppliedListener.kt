/*
 * Callback that a filter presenter calls after the user applies its selection.
 */
package uk.co.evvilor.app.ui.main.discover.filters

interface FilterAppliedListener {
    fun onFilterApplied()
}
