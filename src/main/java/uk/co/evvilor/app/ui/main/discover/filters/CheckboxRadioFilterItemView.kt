/*
 * Defines a filter row that shows a name, a checkbox or radio style, a checked state and a click
 * callback. setAll sets all four at once.
 */
package uk.co.evvilor.app.ui.main.discover.filters

interface CheckboxRadioFilterItemView {
    fun setAll(
            name: String,
            checkbox: Boolean,
            checked: Boolean,
            filterItemClickListener: FilterListOnClickListener
    )

    fun setName(name: String)

    fun setAsCheckbox(checkbox: Boolean)

    fun setChecked(checked: Boolean)

    fun setOnClickListener(filterItemClickListener: FilterListOnClickListener)
}
