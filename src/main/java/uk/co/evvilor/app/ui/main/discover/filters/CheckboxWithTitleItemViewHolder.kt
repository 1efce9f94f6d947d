/*
 * Binds a filter row that has a small title above the main label and a CheckBox. Unlike
 * CheckboxRadioItemViewHolder, it does not implement CheckboxRadioFilterItemView. Its helpers are
 * private, so callers go through setAll. Only setOnClickListener is public, so a caller can swap
 * the click handler alone.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import uk.co.evvilor.app.R

class CheckboxWithTitleItemViewHolder(itemView: View) : FilterItemViewHolder(itemView) {
    private var smallLabel: TextView = itemView.findViewById(R.id.small_label)
    private var label: TextView = itemView.findViewById(R.id.label)
    private var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

    fun setAll(
        title: String,
        name: String,
        checkbox: Boolean,
        checked: Boolean,
        filterItemClickListener: FilterListOnClickListener
    ) {
        smallLabel.text = title
        setName(name)
        setAsCheckbox(checkbox)
        setChecked(checked)
        setOnClickListener(filterItemClickListener)
    }

    private fun setName(name: String) {
        label.text = name
    }

    /**
     * When false, this selects an arrow drawable instead of the radio drawable that the plain
     * checkbox/radio holder uses.
     */
    private fun setAsCheckbox(checkbox: Boolean) {
        checkBox.setButtonDrawable(
                if (checkbox)
                    R.drawable.checkbox_selector
                else
                    R.drawable.arrow_selector
        )
    }

    private fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    /**
     * Attaches the handler to the whole row and replaces any previous one. Calling it after setAll
     * swaps the click behaviour without touching the labels.
     */
    fun setOnClickListener(filterItemClickListener: FilterListOnClickListener) {
        itemView.setOnClickListener { filterItemClickListener.clicked() }
    }
}
