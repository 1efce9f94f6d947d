// Stand-in for Algolia InstantSearch Android 3.x (not served here): the filters now set, each removable.
package com.algolia.instantsearch.filter.current

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.filter.DefaultFilterPresenter
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.filter.state.Filters
import com.algolia.search.model.filter.Filter

typealias FilterAndID = Pair<FilterGroupID, Filter>

interface FilterCurrentView {
    var onFilterSelected: ((FilterAndID) -> Unit)?
    fun setFilters(filters: List<Pair<FilterAndID, String>>)
}

class DefaultFilterCurrentPresenter(val filterPresenter: (Filter) -> String = DefaultFilterPresenter()) :
    (List<FilterAndID>) -> List<Pair<FilterAndID, String>> {
    override fun invoke(filters: List<FilterAndID>) = filters.map { it to filterPresenter(it.second) }
}

/** The filters of [groupIDs] (of every group when the list is empty). */
class FilterCurrentConnector(val filterState: FilterState, val groupIDs: List<FilterGroupID> = listOf()) : Connection()

/** Shows the filters; selecting one removes it from its group. */
fun FilterCurrentConnector.connectView(
    view: FilterCurrentView,
    presenter: (List<FilterAndID>) -> List<Pair<FilterAndID, String>> = DefaultFilterCurrentPresenter()
): Connection {
    val show: (Filters) -> Unit = { f -> view.setFilters(presenter(groupIDs.ifEmpty { f.groups.keys.toList() }.flatMap { id -> f.getFilters(id).map { id to it } })) }
    return connection({
        view.onFilterSelected = { (id, filter) -> filterState.notify { remove(id, filter) } }
        filterState.filters.subscribePast(show)
    }, {
        view.onFilterSelected = null
        filterState.filters.unsubscribe(show)
    })
}
