/*
 * Defines the load, save and clear cycle that each filter settings class implements, plus helpers
 * for sorting and for carrying selections across lists of SelectableNameId.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import uk.co.evvilor.app.model.SelectableNameId

abstract class SettingsBase {
    abstract fun load()
    abstract fun save()
    abstract fun clear()

    abstract fun isClear(): Boolean
    abstract val modifiedListener: ModifiedListener
    abstract fun isModified(): Boolean

    /**
     * Returns a new list ordered by name; the source list is left unchanged.
     */
    fun sortByName(source: List<SelectableNameId>): List<SelectableNameId> {
        return source.sortedBy { it.name }
    }

    fun tryToMatchIds(
        source: List<SelectableNameId>,
        dest: List<SelectableNameId>
    ): List<SelectableNameId> {
        // Changes the dest items in place and returns the same list. Items without an id match
        // keep their flag, and when ids repeat in source the first match wins.
        for (id in dest) {
            source.firstOrNull { it.id == id.id }?.let {
                id.selected = it.selected
            }
        }

        return dest
    }
}
