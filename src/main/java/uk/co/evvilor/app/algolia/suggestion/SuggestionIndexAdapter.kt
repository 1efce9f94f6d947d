/*
 * Shows search suggestions in a RecyclerView as a mixed list of cuisine facets, restaurants,
 * cinemas and dividers. Results arrive through setHits and go to ListAdapter, which diffs them
 * against the current list. The class of each entry picks a Type, and that Type's ordinal is the
 * view type. onCreateViewHolder turns the ordinal back into a Type to inflate a layout, and
 * onBindViewHolder casts the entry to the Item that matches its holder. Each Item carries its own
 * click listener, which the holder attaches to the whole row.
 */
package uk.co.evvilor.app.algolia.suggestion

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.inflate
import com.algolia.instantsearch.core.hits.HitsView
import com.algolia.search.model.search.Facet
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.DiffUtilAny
import uk.co.evvilor.app.algolia.Divider
import uk.co.evvilor.app.algolia.DividerViewHolder
import uk.co.evvilor.app.algolia.model.Result

class SuggestionIndexAdapter :
    ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilAny()), HitsView<Any> {

    /**
     * Maps the class of the entry to a Type ordinal; for example, an Item.Restaurant gives
     * Type.Restaurant, ordinal 2. Any entry that is not one of the three Items or a Divider throws
     * an exception, so setHits must only receive these classes.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Item.Cuisine -> Type.Cuisine
        is Item.Restaurant -> Type.Restaurant
        is Item.Cinema -> Type.Cinema
        is Divider -> Type.Divider
        else -> throw Exception("Unknown type")
    }.ordinal

    /**
     * The casts hold because the holder was created for the view type that getItemViewType chose
     * for this same entry. A DividerViewHolder matches no branch, so dividers are left exactly as
     * inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ViewHolder.Cuisine -> holder.bind(item as Item.Cuisine)
            is ViewHolder.Restaurant -> holder.bind(item as Item.Restaurant)
            is ViewHolder.Cinema -> holder.bind(item as Item.Cinema)
        }
    }

    /**
     * Type.values()[viewType] reverses the ordinal from getItemViewType. Restaurants and cinemas
     * share one layout but keep separate view types, so each gets its own holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = Type.values()[viewType]
        return when (type) {
            Type.Cuisine -> ViewHolder.Cuisine(
                parent.inflate(R.layout.algolia_item_cuisine, false)
            )
            Type.Restaurant -> ViewHolder.Restaurant(
                parent.inflate(R.layout.algolia_search_item, false)
            )
            Type.Cinema -> ViewHolder.Cinema(
                parent.inflate(R.layout.algolia_search_item, false)
            )
            Type.Divider -> DividerViewHolder(parent.inflate(R.layout.algolia_item_divider, false))
        }
    }

    /**
     * Implements the HitsView callback. submitList replaces the whole list, and rows are only
     * updated once the diff against the old list finishes.
     */
    override fun setHits(hits: List<Any>) = submitList(hits)

    /**
     * Every holder looks up its views with findViewById on each bind and stores no view
     * references.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class Restaurant(view: View) : ViewHolder(view) {
            fun bind(item: Item.Restaurant) {
                itemView.apply {
                    findViewById<ImageView>(R.id.itemImage).setImageResource(R.drawable.ic_restaurant)
                    findViewById<TextView>(R.id.itemTitle).text = item.restaurant.name
                    // Holders are recycled, so the listener of the current item replaces the one
                    // from any earlier binding.
                    setOnClickListener(item.onClickListener)
                    findViewById<TextView>(R.id.itemSubtitle).apply {
                        val address = item.restaurant.contact?.address
                        // Address parts are left out entirely when there is no address
                        text = buildString {
                            address?.let { append(it.building) }
                            append(" ")
                            address?.let { append(it.street) }
                            append(", ")
                            address?.let { append(it.town) }
                            append(", ")
                            address?.let { append(it.postcode) }
                        }
                        // Set on every bind so that a recycled row always shows its subtitle.
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        class Cinema(view: View) : ViewHolder(view) {
            fun bind(item: Item.Cinema) {
                itemView.apply {
                    findViewById<ImageView>(R.id.itemImage).setImageResource(R.drawable.ic_cinema)
                    findViewById<TextView>(R.id.itemTitle).text = item.cinema.name
                    setOnClickListener(item.onClickListener)
                    findViewById<TextView>(R.id.itemSubtitle).apply {
                        val address = item.cinema.contact.address
                        // Each null part is written as empty text, so a missing address or
                        // missing parts are left out of the subtitle.
                        text = StringBuilder()
                            .append(address?.building ?: "").append(" ")
                            .append(address?.street ?: "").append(", ")
                            .append(address?.town ?: "").append(", ")
                            .append(address?.postcode ?: "")
                            .toString()
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        class Cuisine(view: View) : ViewHolder(view) {
            fun bind(item: Item.Cuisine) {
                itemView.apply {
                    // The facet value is the cuisine name, and its count becomes the result text;
                    // for example, a count of 12 shows "12 results".
                    findViewById<TextView>(R.id.cuisine_name).text = item.facet.value
                    findViewById<TextView>(R.id.cuisine_result_count).text =
                        "${item.facet.count} results"
                    findViewById<TextView>(R.id.cuisine_cta).text =
                        SpannedString(SpannableStringBuilder().apply {
                            val green =
                                ForegroundColorSpan(ContextCompat.getColor(context, R.color.green))
                            val start = length
                            append("View all results")
                            val underlineSpan = UnderlineSpan()
                            setSpan(underlineSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            setSpan(green, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        })
                    setOnClickListener(item.onClickListener)
                }
            }
        }
    }

    /**
     * Each entry pairs its data with the listener that runs when the user taps its row.
     */
    sealed class Item {
        data class Cuisine(val facet: Facet, val onClickListener: View.OnClickListener) : Item()

        data class Restaurant(
            val restaurant: Result.Restaurant,
            val onClickListener: View.OnClickListener
        ) : Item()

        data class Cinema(
            val cinema: Result.Cinema,
            val onClickListener: View.OnClickListener
        ) : Item()
    }

    /**
     * The ordinal of each constant is the view type: Cuisine 0, Cinema 1, Restaurant 2, Divider 3.
     * getItemViewType and onCreateViewHolder both depend on this single order.
     */
    enum class Type {
        Cuisine,
        Cinema,
        Restaurant,
        Divider
    }
}
