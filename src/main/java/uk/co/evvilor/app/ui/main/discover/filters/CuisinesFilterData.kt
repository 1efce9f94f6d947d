/*
 * Holds the cuisine filter selection as a list of selectable name/id entries loaded from and saved
 * to Preferences, plus a snapshot of the last loaded or saved state. The list shows one extra row
 * at position 0 for "all", so the position-based accessors subtract one. setAll and setSelected
 * tell modifiedListener about each change. load and save both rebuild the snapshot, so isModified
 * reports only changes made since then.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import java.util.ArrayList

import uk.co.evvilor.app.model.Cuisine
import uk.co.evvilor.app.model.SelectableNameId
import uk.co.evvilor.app.storage.prefs.Preferences

class CuisinesFilterData(preferences: Preferences, override val modifiedListener: ModifiedListener) : SettingsBase() {

    private var items: List<SelectableNameId> = emptyList()
    /**
     * Snapshot that isModified compares with items index by index, so it has to keep the same
     * order and length as items.
     */
    private var original: List<SelectableNameId> = emptyList()
    private val preferences: Preferences

    init {
        this.preferences = preferences
        load()
    }

    private fun allChecked(): Boolean {
        for (c in items.indices) {
            if (!items[c].selected) {
                return false
            }
        }
        return true
    }

    /**
     * Stores copy() of each item rather than the same objects, because isModified needs these
     * selected flags to stay as they were when items are toggled.
     */
    private fun generateOriginal(items: List<SelectableNameId>) {
        original = emptyList()
        for (i in items.indices) {
            original += items[i].copy()
        }
    }

    private fun setAllItems(selected: Boolean) {
        for (item in items) {
            item.selected = selected
        }
    }

    override fun clear() {
        setAll(false)
    }

    /**
     * allChecked returns true for an empty list, so with no cuisines loaded the "all" row shows as
     * checked.
     */
    val all: Boolean
        get() = allChecked()

    // One extra row at position 0 for the "all cuisines" entry
    val length: Int
        get() = items.size + 1

    /**
     * Position 1 maps to items[0]; position 0 is the "all" row and is handled by the caller. A
     * null name comes back as "".
     */
    fun getName(position: Int): String {
        return items[position-1].name ?: ""
    }

    fun getSelected(): List<String> {
        val selection: MutableList<String> = ArrayList()
        for (i in items.indices) {
            if (items[i].selected) {
                selection.add(items[i].name!!)
            }
        }
        return selection
    }

    /**
     * An empty list counts as clear.
     */
    override fun isClear(): Boolean {
        for (item in items) {
            if (item.selected) {
                return false
            }
        }
        return true
    }

    override fun isModified(): Boolean {
        for (i in items.indices) {
            if (items[i].selected != original[i].selected) {
                return true
            }
        }
        return false
    }

    fun isSelected(position: Int): Boolean {
        return items[position - 1].selected
    }

    override fun load() {
        // A null from preferences becomes an empty list, and the new snapshot makes the freshly
        // loaded state count as unmodified.
        items = preferences.getCuisinesFilterData() ?: emptyList()
        generateOriginal(items)
    }

    override fun save() {
        preferences.setCuisinesFilterData(items)
        generateOriginal(items)
    }

    fun setAll(value: Boolean) {
        setAllItems(value)
        modifiedListener.onModified()
    }

    /**
     * New entries all start unselected before being passed with the current items to
     * tryToMatchIds; the result is saved at once, so it is persisted and becomes the new snapshot.
     */
    fun setFromCuisineList(list: List<Cuisine>) {
        val listNameId: MutableList<SelectableNameId> = ArrayList(list.size)
        for (cuisine in list) {
            listNameId.add(SelectableNameId(cuisine.name, cuisine.id, false))
        }
        items = tryToMatchIds(items, listNameId)
        save()
    }

    fun setSelected(position: Int, selected: Boolean) {
        items[position - 1].selected = selected
        modifiedListener.onModified()
    }

    /**
     * Example: selected items with ids "3" and "7" plus a selected item with a null id give "3,7".
     * If nothing qualifies, the result is null rather than "".
     */
    fun toCommaSeparatedString(): String? {
        val list = items.asSequence()
            .filter { item ->
                item.selected && !item.id.isNullOrEmpty()
            }
            .joinToString(",") { item ->
                item.id.orEmpty()
            }
        return list.ifEmpty { null }
    }
}
