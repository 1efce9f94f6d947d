// Stand-in for Algolia InstantSearch Android 3.x (not served here): searches an index for hits.
package com.algolia.instantsearch.searcher.hits

import com.algolia.instantsearch.core.searcher.Searcher
import com.algolia.instantsearch.filter.state.FilterOperator
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.filter.state.toSQL
import com.algolia.search.client.ClientSearch
import com.algolia.search.model.IndexName
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query

/**
 * Searches with [query] (kept by reference: changes to it apply to the next search). Once a filter
 * state is connected, each search sets query.filters from its groups, and the response also holds
 * disjunctive facet counts: for an attribute filtered in an Or group, counted without that group.
 */
class HitsSearcher(val client: ClientSearch, val indexName: IndexName, val query: Query = Query()) : Searcher<ResponseSearch>() {
    internal var filterState: FilterState? = null
    private val index = client.initIndex(indexName)

    override fun setQuery(text: String?) {
        query.query = text
    }

    override suspend fun search(): ResponseSearch {
        val response = searchWith()
        val filters = filterState?.filters?.value ?: return response
        val orGroups = filters.groups.filterKeys { it.operator == FilterOperator.Or }
            .flatMap { (id, set) -> set.map { it.attribute to id } }
            .groupBy({ it.first }, { it.second })
            .filterKeys { query.facets?.contains(it) == true }
        val disjunctive = orGroups.mapValues { (attribute, ids) ->
            index.search(query.copy(filters = filters.toSQL(ids.toSet()), facets = setOf(attribute), hitsPerPage = 0, page = 0))
                .facetsOrNull?.get(attribute).orEmpty()
        }
        return response.copy(disjunctiveFacetsOrNull = disjunctive)
    }

    /** Searches a copy of the query changed by [change] (e.g. another page). */
    internal fun searchWith(change: Query.() -> Unit = {}): ResponseSearch {
        filterState?.let { query.filters = it.filters.value.toSQL() }
        return index.search(query.copy().apply(change))
    }
}
