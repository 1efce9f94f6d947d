// Stand-in for Algolia InstantSearch Android 3.x (not served here): search as you type.
package com.algolia.instantsearch.searchbox

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.searchbox.SearchBoxView
import com.algolia.instantsearch.core.searchbox.SearchBoxViewModel
import com.algolia.instantsearch.core.searcher.Searcher

/** While connected, each query change or submit sets the searcher's query and searches. */
class SearchBoxConnector<R : Any>(val searcher: Searcher<R>, val viewModel: SearchBoxViewModel = SearchBoxViewModel()) : Connection() {
    private val search: (String?) -> Unit = { searcher.setQuery(it); searcher.searchAsync() }

    override fun onConnect() {
        viewModel.query.subscribe(search)
        viewModel.eventSubmit.subscribe(search)
    }

    override fun onDisconnect() {
        viewModel.query.unsubscribe(search)
        viewModel.eventSubmit.unsubscribe(search)
    }
}

/** Typed text goes to the view model's query, a submit also to eventSubmit; a query set elsewhere goes to the view. */
fun SearchBoxConnector<*>.connectView(view: SearchBoxView): Connection {
    var shown: String? = null
    val show: (String?) -> Unit = { if (it != shown) { shown = it; view.setText(it) } }
    return connection({
        view.onQueryChanged = { shown = it; viewModel.query.value = it }
        view.onQuerySubmitted = { shown = it; viewModel.query.value = it; viewModel.eventSubmit.send(it) }
        viewModel.query.subscribePast(show)
    }, {
        view.onQueryChanged = null
        view.onQuerySubmitted = null
        viewModel.query.unsubscribe(show)
    })
}
