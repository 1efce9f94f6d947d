/*
 * Supplies the facet list's holders: each row inflates one check-box layout, and each bind fills
 * it from one facet.
 */
package uk.co.evvilor.app.algolia.filter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.algolia.instantsearch.android.filter.facet.FacetListViewHolder
import com.algolia.instantsearch.android.inflate
import com.algolia.search.model.search.Facet
import uk.co.evvilor.app.R

/**
 * A check box per facet value: the value with its count, ticked while the value is selected.
 */
object FilterFacetFactory : FacetListViewHolder.Factory {

    override fun createViewHolder(parent: ViewGroup): FacetListViewHolder =
        object : FacetListViewHolder(parent.inflate(R.layout.algolia_filter_facet_item)) {
            override fun bind(item: Facet, selected: Boolean, onClickListener: View.OnClickListener) {
                // The check box is looked up on every bind and its listener replaced, so a
                // recycled row always acts for the facet it now shows.
                itemView.findViewById<CheckBox>(R.id.filterCheckbox).apply {
                    text = "${item.value} (${item.count})"
                    isChecked = selected
                    setOnClickListener(onClickListener)
                }
            }
        }
}
