// Stand-in for Algolia InstantSearch Android 3.x (not served here): a number kept as a comparison filter.
package com.algolia.instantsearch.filter.numeric.comparison

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.number.NumberViewModel
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.filter.state.Filters
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.NumericOperator

/** The number and the filter "[attribute] [operator] number" in [groupID] follow each other. */
fun <T> NumberViewModel<T>.connectFilterState(
    filterState: FilterState,
    attribute: Attribute,
    operator: NumericOperator,
    groupID: FilterGroupID = FilterGroupID(attribute)
): Connection where T : Number, T : Comparable<T> {
    fun current(filters: Filters) = filters.getNumericFilters(groupID)
        .firstOrNull { it.attribute == attribute && (it.value as? Filter.Numeric.Value.Comparison)?.operator == operator }

    val fromState: (Filters) -> Unit = { filters ->
        @Suppress("UNCHECKED_CAST")
        val n = (current(filters)?.value as? Filter.Numeric.Value.Comparison)?.number as T?
        if (n != number.value) number.value = n
    }
    val toState: (T?) -> Unit = { n ->
        val old = current(filterState.filters.value)
        val new = n?.let { Filter.Numeric(attribute, operator, it) }
        if (old != new) filterState.notify { old?.let { remove(groupID, it) }; new?.let { add(groupID, it) } }
    }
    return connection(
        { filterState.filters.subscribePast(fromState); number.subscribe(toState) },
        { filterState.filters.unsubscribe(fromState); number.unsubscribe(toState) }
    )
}
