// Stand-in for Algolia InstantSearch Android 3.x (not served here): filter changes reload the pages.
package com.algolia.instantsearch.android.paging3.filterstate

import com.algolia.instantsearch.android.paging3.Paginator
import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.link
import com.algolia.instantsearch.filter.state.FilterState

fun <T : Any> FilterState.connectPaginator(paginator: Paginator<T>): Connection = filters.link(past = false) { paginator.invalidate() }
