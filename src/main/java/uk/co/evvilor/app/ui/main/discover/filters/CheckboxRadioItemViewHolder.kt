/*
 * Implements CheckboxRadioFilterItemView over a layout holding a label and a CheckBox. setAll
 * applies name, style, checked state and click listener in turn. Every field is therefore reset
 * each time a recycled holder is bound.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import uk.co.evvilor.app.R

class CheckboxRadioItemViewHolder
(itemView: View) : FilterItemViewHolder(itemView), CheckboxRadioFilterItemView {
    private var label: TextView = itemView.findViewById(R.id.label)
    private var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

    override fun setAll(
        name: String,
        checkbox: Boolean,
        checked: Boolean,
        filterItemClickListener: FilterListOnClickListener
    ) {
        setName(name)
        setAsCheckbox(checkbox)
        setChecked(checked)
        setOnClickListener(filterItemClickListener)
    }

    override fun setName(name: String) {
        label.text = name
    }

    // One CheckBox widget serves both looks: only its button drawable changes, and the checked
    // state works the same way in both.
    override fun setAsCheckbox(checkbox: Boolean) {
        checkBox.setButtonDrawable(
            if (checkbox)
                R.drawable.checkbox_selector
            else
                R.drawable.radio_selector
        )
    }

    override fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    // The click handler sits on the whole row. It replaces any earlier handler, so rebinding a
    // recycled holder never stacks several callbacks.
    override fun setOnClickListener(filterItemClickListener: FilterListOnClickListener) {
        itemView.setOnClickListener { filterItemClickListener.clicked() }
    }
}
