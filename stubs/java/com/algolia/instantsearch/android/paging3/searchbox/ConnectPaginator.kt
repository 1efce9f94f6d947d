// Stand-in for Algolia InstantSearch Android 3.x (not served here): query changes reload the pages.
package com.algolia.instantsearch.android.paging3.searchbox

import com.algolia.instantsearch.android.paging3.Paginator
import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.link
import com.algolia.instantsearch.searchbox.SearchBoxConnector

fun <T : Any> SearchBoxConnector<*>.connectPaginator(paginator: Paginator<T>): Connection = viewModel.query.link(past = false) { paginator.invalidate() }
