/*
 * Empties the independent restaurant filter group; filters in other groups stay in place.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters

internal object ClearRestaurantIndependent : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(groupRestaurantIndependent)
    }
}
