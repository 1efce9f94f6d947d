/*
 * Applies a brand choice to the search: it requires chain restaurants and adds the given brand
 * facet to the chain group.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter

private class BrandRestaurantFilters(private val facet: Filter.Facet) : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        // Facet on the chain attribute with value true, not negated.
        filters.add(groupRestaurantType, Filter.Facet(Attribute("chain"), true, null, false))
        filters.add(groupRestaurantChain, facet)
    }
}
