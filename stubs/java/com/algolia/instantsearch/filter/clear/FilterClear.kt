// Stand-in for Algolia InstantSearch Android 3.x (not served here): a control that empties filter groups.
package com.algolia.instantsearch.filter.clear

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.subscription.SubscriptionEvent
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterState

class FilterClearViewModel {
    val eventClear = SubscriptionEvent<Unit>()
}

interface FilterClearView {
    var onClear: (() -> Unit)?
}

/** While connected, each eventClear empties [groups] (every group when the list is empty). */
class FilterClearConnector(val filterState: FilterState, val groups: List<FilterGroupID> = listOf()) : Connection() {
    val viewModel = FilterClearViewModel()
    private val clear: (Unit) -> Unit = { val ids = groups.toTypedArray(); filterState.notify { clear(*ids) } }

    override fun onConnect() = viewModel.eventClear.subscribe(clear)
    override fun onDisconnect() = viewModel.eventClear.unsubscribe(clear)
}

fun FilterClearConnector.connectView(view: FilterClearView): Connection =
    connection({ view.onClear = { viewModel.eventClear.send(Unit) } }, { view.onClear = null })
