/*
 * Replaces the cuisine choice, so after a call the cuisine group holds only the given filter.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters
import com.algolia.search.model.filter.Filter

private class CuisineFilter(private val filter: Filter) : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(groupCuisine)
        filters.add(groupCuisine, filter)
    }
}
