/*
 * Binds restaurant and cinema search results to half-width grid cards for the map view.
 * getItemViewType turns each Result subtype into a Type ordinal. onCreateViewHolder turns that
 * ordinal back into the matching layout and holder, and onBindViewHolder fills the card and sets a
 * click that redirects the user.
 */
package uk.co.evvilor.app.algolia.map

import android.location.Location
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.algolia.instantsearch.android.inflate
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.DiffUtilAny
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.result.ResultViewHolder
import uk.co.evvilor.app.util.algoliafunction

class MapAdapter : ListAdapter<Result, ResultViewHolder>(DiffUtilAny()) {
    /**
     * Read only when a row is bound, so changing it does not refresh rows already on screen.
     */
    var location: Location? = null

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // A null item leaves the holder unbound.
        val item = getItem(position) ?: return
        when (holder) {
            is ResultViewHolder.Restaurant -> {
                // The cast holds because getItemViewType gave this position the Restaurant type
                // and so a Restaurant holder.
                holder.bind(item as Result.Restaurant, location)
                holder.itemView.setOnClickListener {
                    val account = item.partner.account
                    // Uses the partner account id when there is one, otherwise the result's
                    // objectID; a null chain_name is sent as an empty string.
                    val id = account?.id ?: item.objectID.raw
                    algoliafunction.redirectUser(holder.view.context, "algolia_item_restaurant", id, item.chain_name ?: "")
                }
            }
            is ResultViewHolder.Cinema -> {
                holder.bind(item as Result.Cinema, location)
                holder.itemView.setOnClickListener { algoliafunction.redirectUser(holder.view.context, "algolia_item_cinema", item.venue) }
            }
        }
    }

    enum class Type { Restaurant, Cinema }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        // Cards take half the parent's width: 1000 px gives 500 px, and a parent not yet laid out
        // gives 0.
        val layoutParameters = ViewGroup.LayoutParams((parent.width * 0.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // viewType is the ordinal from getItemViewType, so 0 maps to Restaurant and 1 maps to
        // Cinema.
        return when (MapAdapter.Type.values()[viewType]) {
            Type.Restaurant -> parent.inflate(R.layout.algolia_item_restaurant_grid).apply { layoutParams = layoutParameters }.run { ResultViewHolder.Restaurant(this) }
            Type.Cinema -> parent.inflate(R.layout.algolia_item_cinema_grid).apply { layoutParams = layoutParameters }.run { ResultViewHolder.Cinema(this) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any Result that is neither Restaurant nor Cinema throws instead of getting a view type.
        val item = getItem(position)
        return when (item) {
            is Result.Restaurant -> Type.Restaurant
            is Result.Cinema -> Type.Cinema
            else -> throw Exception("Unknown type")
        }.ordinal
    }
}
