/*
 * Drops every venue type filter: the dining and cinema sub-groups and the restaurant and cinema
 * groups. Other groups are left untouched.
 */
package uk.co.evvilor.app.algolia

import com.algolia.instantsearch.filter.state.MutableFilters

private object NearMeFilters : (MutableFilters) -> Unit {

    override fun invoke(filters: MutableFilters) {
        filters.clear(*groupDining.toTypedArray())
        filters.clear(*groupCinemas.toTypedArray())
        filters.clear(groupRestaurant)
        filters.clear(groupCinema)
    }
}
