// Stand-in for Algolia InstantSearch Android 3.x (not served here): the Places searcher, and the hits
// searcher's link to a filter state.
package com.algolia.instantsearch.searcher

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.searcher.Searcher
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.filter.state.Filters
import com.algolia.instantsearch.filter.state.toSQL
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.search.client.ClientPlaces
import com.algolia.search.model.places.PlacesQuery
import com.algolia.search.model.response.ResponseSearchPlacesMono
import com.algolia.search.model.search.Language

class SearcherPlaces(
    val client: ClientPlaces = ClientPlaces(),
    val language: Language = Language.English,
    val query: PlacesQuery = PlacesQuery()
) : Searcher<ResponseSearchPlacesMono>() {
    override fun setQuery(text: String?) {
        query.query = text
    }

    override suspend fun search() = client.searchPlaces(query, language)
}

/** The filter state's groups become the query's filters, and each change searches again. */
fun HitsSearcher.connectFilterState(filterState: FilterState): Connection {
    val changed: (Filters) -> Unit = { query.filters = it.toSQL(); searchAsync() }
    return connection({
        this.filterState = filterState
        query.filters = filterState.filters.value.toSQL()
        filterState.filters.subscribe(changed)
    }, {
        this.filterState = null
        filterState.filters.unsubscribe(changed)
    })
}
