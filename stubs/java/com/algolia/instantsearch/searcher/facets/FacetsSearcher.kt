// Stand-in for Algolia InstantSearch Android 3.x (not served here): searches the values of a facet.
package com.algolia.instantsearch.searcher.facets

import com.algolia.instantsearch.core.searcher.Searcher
import com.algolia.search.client.ClientSearch
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.response.ResponseSearchForFacets
import com.algolia.search.model.search.Query

/** Values of [attribute] whose words start with the facet query's words, counted over the records [query] finds. */
class FacetsSearcher(
    val client: ClientSearch,
    val indexName: IndexName,
    val attribute: Attribute,
    val query: Query = Query(),
    var facetQuery: String? = null
) : Searcher<ResponseSearchForFacets>() {
    override fun setQuery(text: String?) {
        facetQuery = text
    }

    override suspend fun search() = client.initIndex(indexName).searchForFacets(attribute, facetQuery, query)
}
