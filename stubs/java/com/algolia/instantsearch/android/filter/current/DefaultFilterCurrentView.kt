// Stand-in for Algolia InstantSearch Android 3.x (not served here): current filters as chips.
package com.algolia.instantsearch.android.filter.current

import android.view.LayoutInflater
import com.algolia.instantsearch.filter.current.FilterAndID
import com.algolia.instantsearch.filter.current.FilterCurrentView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/** One chip per filter, inflated from [layoutRes] (whose root is a Chip); a tap on it removes the filter. */
class DefaultFilterCurrentView(val chipGroup: ChipGroup, val layoutRes: Int) : FilterCurrentView {
    override var onFilterSelected: ((FilterAndID) -> Unit)? = null

    override fun setFilters(filters: List<Pair<FilterAndID, String>>) {
        chipGroup.removeAllViews()
        filters.forEach { (filter, text) ->
            val chip = LayoutInflater.from(chipGroup.context).inflate(layoutRes, chipGroup, false) as Chip
            chip.text = text
            chip.setOnClickListener { onFilterSelected?.invoke(filter) }
            chip.setOnCloseIconClickListener { onFilterSelected?.invoke(filter) }
            chipGroup.addView(chip)
        }
    }
}
