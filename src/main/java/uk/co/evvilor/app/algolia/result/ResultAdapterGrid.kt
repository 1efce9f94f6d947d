/*
 * Shows paged search hits in a two-column-style grid, picking a cinema or restaurant cell for each
 * hit. getItemViewType turns the item's subtype into a Type ordinal. onCreateViewHolder turns that
 * ordinal back into the matching grid layout. onBindViewHolder fills the holder and sets a click
 * handler that passes the item's identifiers to algoliafunction.redirectUser.
 */
package uk.co.evvilor.app.algolia.result

import android.location.Location
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import com.algolia.instantsearch.android.inflate
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.DiffUtilAny
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.util.algoliafunction

class ResultAdapterGrid : PagingDataAdapter<Result, ResultViewHolder>(DiffUtilAny()) {

    /**
     * Set from outside and handed to every bind, but changing it does not refresh rows already on
     * screen.
     */
    var location: Location? = null

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // getItem can return null for a row that is not loaded yet, and such a row is left
        // unbound; the casts rely on getItemViewType having given this holder the matching
        // subtype.
        getItem(position)?.let { item ->
            when (holder) {
                is ResultViewHolder.Cinema -> {
                    holder.bind(item as Result.Cinema, location)
                    holder.itemView.setOnClickListener {
                        val context = holder.view.context;
                        algoliafunction.redirectUser(
                                context,
                                "algolia_item_cinema",
                                item.venue
                        )
                    }
                }
                is ResultViewHolder.Restaurant -> {
                    holder.bind(item as Result.Restaurant, location)
                    holder.itemView.setOnClickListener {
                        // Falls back to the hit's objectID when the partner has no account id, and
                        // to an empty chain name.
                        algoliafunction.redirectUser(holder.view.context, "algolia_item_restaurant",
                                item.partner.account?.id
                                        ?: item.objectID.raw,
                                item.chain_name ?: ""
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewTypeInt: Int): ResultViewHolder {

        // Reverses the ordinal from getItemViewType, so viewTypeInt must be 0 or 1.
        val viewType = Type.values()[viewTypeInt]

        return when (viewType) {

            Type.Cinema -> ResultViewHolder.Cinema(
                    parent.inflate(R.layout.algolia_item_cinema_grid)
            )
            Type.Restaurant -> ResultViewHolder.Restaurant(
                    parent.inflate(R.layout.algolia_item_restaurant_grid)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Any other value, a null placeholder included, reaches the else branch and throws.
        return when (getItem(position)) {

            is Result.Cinema -> Type.Cinema
            is Result.Restaurant -> Type.Restaurant
            else -> throw Exception("Unknown type")


        }.ordinal
    }

    /**
     * Declaration order sets the ordinals (Restaurant 0, Cinema 1) that both view-type methods
     * share.
     */
    enum class Type {
        Restaurant,
        Cinema
    }
}
