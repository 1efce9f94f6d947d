/*
 * Switches the search to one venue type by clearing the restaurant and cinema groups and every
 * dining and cinema sub-group, then adding the given filter to the given group.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.MutableFilters
import com.algolia.search.model.filter.Filter

private class GroupTypeFilters(
    private val groupId: FilterGroupID,
    private val filter: Filter
) : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(groupRestaurant)
        filters.clear(groupCinema)
        filters.clear(*groupDining.toTypedArray())
        filters.clear(*groupCinemas.toTypedArray())
        filters.add(groupId, filter)
    }
}
