/*
 * Renders a mixed list of explore entries and divider rows in a RecyclerView. getItemViewType
 * turns each element into a Type ordinal, and onCreateViewHolder reads that ordinal back to
 * inflate an entry row or a divider row. onBindViewHolder fills only entry rows. Lists are diffed
 * through DiffUtilAny, so callers hand over whole lists with submitList.
 */
package uk.co.evvilor.app.algolia.explore

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.inflate
import kotlinx.android.synthetic.main.algolia_search_item.view.*
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.DiffUtilAny
import uk.co.evvilor.app.algolia.Divider
import uk.co.evvilor.app.algolia.DividerViewHolder

class ExploreAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilAny()) {

    /**
     * Any element that is neither Item nor Divider throws here, so submitted lists may hold only
     * those two kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Item -> Type.Item
            is Divider -> Type.Divider
            else -> throw Exception("Unknown type")
        }.ordinal
    }

    /**
     * Ordinals act as view-type ids and are mapped back through values()[viewType], so both
     * methods rely on this declaration order.
     */
    enum class Type {
        Item,
        Divider
    }

    data class Item(
        val type: Item.Type,
        val icon: Int,
        val title: String,
        val onClickListener: View.OnClickListener,
        val subtitle: String? = null
    ) {
        enum class Type {
            Cinema,
            Place,
            Restaurant
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Resolved once per holder and reused on every bind.
         */
        private val textColor: Int = ContextCompat.getColor(view.context, R.color.green)

        fun bind(item: Item) {
            // The plain title is set first on every bind, so a recycled holder that last showed a
            // Place row drops its coloured span.
            itemView.itemTitle.text = item.title
            itemView.setOnClickListener(item.onClickListener)
            itemView.itemSubtitle.text = item.subtitle
            // Reset on each bind because holders are reused across items with and without a
            // subtitle.
            itemView.itemSubtitle.visibility =
                if (item.subtitle != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            when (item.type) {
                Item.Type.Restaurant -> itemView.itemImage.setImageResource(R.drawable.ic_restaurant)
                Item.Type.Place -> {
                    with(itemView.itemTitle) {
                        text = buildSpannedString {
                            color(textColor) { append(item.title) }
                        }
                    }
                    itemView.itemImage.setImageResource(R.drawable.ic_location)
                }
                Item.Type.Cinema -> itemView.itemImage.setImageResource(R.drawable.ic_cinema)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (Type.values()[viewType]) {
            Type.Item -> ViewHolder(parent.inflate(R.layout.algolia_search_item))
            Type.Divider -> DividerViewHolder(parent.inflate(R.layout.algolia_item_divider))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider holders take no data; the cast relies on getItemViewType having routed this
        // position to an entry holder.
        if (holder is ViewHolder) {
            holder.bind(getItem(position) as Item)
        }
    }
}
