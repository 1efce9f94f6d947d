// Stand-in for Algolia InstantSearch Android 3.x (not served here): filters held in named groups.
package com.algolia.instantsearch.filter.state

import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.toSQL

enum class FilterOperator { And, Or }

/** A group's filters are joined with its operator; groups are joined with AND. */
data class FilterGroupID(val name: String, val operator: FilterOperator = FilterOperator.And) {
    constructor(attribute: Attribute, operator: FilterOperator = FilterOperator.And) : this(attribute.raw, operator)
}

interface Filters {
    /** The non-empty groups. */
    val groups: Map<FilterGroupID, Set<Filter>>

    fun getFilters(groupID: FilterGroupID): Set<Filter> = groups[groupID].orEmpty()
    fun getFilters(): Set<Filter> = groups.values.flatten().toSet()
    fun getNumericFilters(groupID: FilterGroupID): Set<Filter.Numeric> = getFilters(groupID).filterIsInstance<Filter.Numeric>().toSet()
    fun contains(groupID: FilterGroupID, filter: Filter) = filter in getFilters(groupID)
}

interface MutableFilters : Filters {
    fun add(groupID: FilterGroupID, vararg filters: Filter)
    fun remove(groupID: FilterGroupID, vararg filters: Filter)

    /** Empties the given groups, or every group when none is given. */
    fun clear(vararg groupIDs: FilterGroupID)
}

/** Changes made directly or in [notify] are published to [filters] when [notify] ends. */
class FilterState : MutableFilters {
    private val map = linkedMapOf<FilterGroupID, MutableSet<Filter>>()

    override val groups: Map<FilterGroupID, Set<Filter>> get() = map.mapValues { it.value.toSet() }

    val filters = SubscriptionValue<Filters>(Snapshot(groups))

    override fun add(groupID: FilterGroupID, vararg filters: Filter) {
        if (filters.isNotEmpty()) map.getOrPut(groupID) { linkedSetOf() } += filters
    }

    override fun remove(groupID: FilterGroupID, vararg filters: Filter) {
        val group = map[groupID] ?: return
        group -= filters.toSet()
        if (group.isEmpty()) map.remove(groupID)
    }

    override fun clear(vararg groupIDs: FilterGroupID) {
        if (groupIDs.isEmpty()) map.clear() else groupIDs.forEach { map.remove(it) }
    }

    fun notify(block: MutableFilters.() -> Unit) {
        block()
        filters.value = Snapshot(groups)
    }

    private class Snapshot(override val groups: Map<FilterGroupID, Set<Filter>>) : Filters
}

/** The filter string of the groups, less [without]; null when no filter is left. */
internal fun Filters.toSQL(without: Set<FilterGroupID> = emptySet()): String? =
    groups.filterKeys { it !in without }.map { (id, filters) ->
        filters.joinToString(if (id.operator == FilterOperator.Or) " OR " else " AND ", "(", ")") { it.toSQL() }
    }.joinToString(" AND ").ifEmpty { null }
