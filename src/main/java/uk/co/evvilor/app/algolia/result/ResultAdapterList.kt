/*
 * Shows paged search hits as a single list, choosing a cinema or restaurant row per hit. The
 * item's subtype becomes a Type ordinal in getItemViewType, and onCreateViewHolder maps that
 * ordinal back to the list layout to inflate. onBindViewHolder fills the row and wires a click
 * through to algoliafunction.redirectUser.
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

class ResultAdapterList : PagingDataAdapter<Result, ResultViewHolder>(DiffUtilAny()) {

    /**
     * Passed to each bind; assigning it alone does not rebind visible rows.
     */
    var location: Location? = null

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // Unloaded positions yield null and are skipped; each cast matches the holder type chosen
        // from the same item.
        getItem(position)?.let { item ->
            when (holder) {
                is ResultViewHolder.Cinema -> {
                    holder.bind(item as Result.Cinema, location)
                    holder.itemView.setOnClickListener {
                        algoliafunction.redirectUser(
                                holder.view.context,
                                "algolia_item_cinema",
                                item.venue
                        )
                    }
                }
                is ResultViewHolder.Restaurant -> {
                    holder.bind(item as Result.Restaurant, location)
                    holder.itemView.setOnClickListener {
                        // When partner.account is null the hit's raw objectID is sent instead,
                        // with an empty chain name as the fallback.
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

        // Indexes values() with the ordinal produced below, so only 0 and 1 are valid.
        val viewType = Type.values()[viewTypeInt]

        return when (viewType) {

            Type.Cinema -> ResultViewHolder.Cinema(
                    parent.inflate(R.layout.algolia_item_cinema_list)
            )
            Type.Restaurant -> ResultViewHolder.Restaurant(
                    parent.inflate(R.layout.algolia_item_restaurant_list)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Items of neither subtype, null included, throw.
        return when (getItem(position)) {

            is Result.Cinema -> Type.Cinema
            is Result.Restaurant -> Type.Restaurant
            else -> throw Exception("Unknown type")


        }.ordinal
    }

    /**
     * Reordering these entries changes which ordinal each type gets in both mapping methods.
     */
    enum class Type {
        Restaurant,
        Cinema
    }
}
