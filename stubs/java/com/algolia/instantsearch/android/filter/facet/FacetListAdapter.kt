// Stand-in for Algolia InstantSearch Android 3.x (not served here): a RecyclerView of facet values.
package com.algolia.instantsearch.android.filter.facet

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.core.selectable.list.SelectableItem
import com.algolia.instantsearch.filter.facet.FacetListView
import com.algolia.search.model.search.Facet

abstract class FacetListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: Facet, selected: Boolean, onClickListener: View.OnClickListener)

    interface Factory {
        fun createViewHolder(parent: ViewGroup): FacetListViewHolder
    }
}

open class FacetListAdapter(private val factory: FacetListViewHolder.Factory) :
    ListAdapter<SelectableItem<Facet>, FacetListViewHolder>(diff), FacetListView {
    override var onSelection: ((Facet) -> Unit)? = null

    override fun setItems(items: List<SelectableItem<Facet>>) = submitList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = factory.createViewHolder(parent)

    override fun onBindViewHolder(holder: FacetListViewHolder, position: Int) {
        val (facet, selected) = getItem(position)
        holder.bind(facet, selected, View.OnClickListener { onSelection?.invoke(facet) })
    }

    private companion object {
        val diff = object : DiffUtil.ItemCallback<SelectableItem<Facet>>() {
            override fun areItemsTheSame(oldItem: SelectableItem<Facet>, newItem: SelectableItem<Facet>) = oldItem.first.value == newItem.first.value
            override fun areContentsTheSame(oldItem: SelectableItem<Facet>, newItem: SelectableItem<Facet>) = oldItem == newItem
        }
    }
}
