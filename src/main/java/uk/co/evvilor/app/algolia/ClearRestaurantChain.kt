/*
 * Empties the restaurant chain filter group, leaving every other group as it is.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters

internal object ClearRestaurantChain : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(groupRestaurantChain)
    }
}
