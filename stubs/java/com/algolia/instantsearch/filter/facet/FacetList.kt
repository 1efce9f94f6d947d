// Stand-in for Algolia InstantSearch Android 3.x (not served here): a list of facet values to refine on.
package com.algolia.instantsearch.filter.facet

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.connection.link
import com.algolia.instantsearch.core.selectable.list.SelectableItem
import com.algolia.instantsearch.core.selectable.list.SelectionMode
import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterOperator
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.searcher.facets.FacetsSearcher
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.search.Facet

interface FacetListView {
    var onSelection: ((Facet) -> Unit)?
    fun setItems(items: List<SelectableItem<Facet>>)
}

interface FacetListPresenter : (List<SelectableItem<Facet>>) -> List<SelectableItem<Facet>>

/**
 * The library's FacetSortCriterion also has count-based, refined-first and descending alphabetical
 * orders, but this stub offers only ascending alphabetical order.
 */
enum class FacetSortCriterion { AlphabeticalAscending }

class DefaultFacetListPresenter(val sortBy: List<FacetSortCriterion>, val limit: Int) : FacetListPresenter {
    override fun invoke(items: List<SelectableItem<Facet>>) =
        (if (FacetSortCriterion.AlphabeticalAscending in sortBy) items.sortedBy { it.first.value.lowercase() } else items).take(limit)
}

/**
 * The values of [attribute] with their counts: from a hits searcher's response (its disjunctive
 * counts when the group is an Or group; the attribute is added to the searcher's facets), or from a
 * facets searcher's facet-value search. Selected values are the facet filters of [groupID].
 */
class FacetListConnector private constructor(
    val filterState: FilterState,
    val attribute: Attribute,
    val selectionMode: SelectionMode,
    val groupID: FilterGroupID,
    feed: (SubscriptionValue<List<Facet>>) -> Connection
) : Connection() {
    constructor(
        searcher: HitsSearcher,
        filterState: FilterState,
        attribute: Attribute,
        selectionMode: SelectionMode = SelectionMode.Multiple,
        groupID: FilterGroupID = FilterGroupID(attribute, FilterOperator.Or)
    ) : this(filterState, attribute, selectionMode, groupID, { facets ->
        searcher.query.facets = searcher.query.facets.orEmpty() + attribute
        searcher.response.link { r -> facets.value = r?.let { it.disjunctiveFacetsOrNull?.get(attribute) ?: it.facetsOrNull?.get(attribute) }.orEmpty() }
    })

    constructor(
        searcher: FacetsSearcher,
        filterState: FilterState,
        attribute: Attribute,
        selectionMode: SelectionMode = SelectionMode.Multiple,
        groupID: FilterGroupID = FilterGroupID(attribute, FilterOperator.Or)
    ) : this(filterState, attribute, selectionMode, groupID, { facets -> searcher.response.link { facets.value = it?.facets.orEmpty() } })

    internal val facets = SubscriptionValue<List<Facet>>(emptyList())
    private val source = feed(facets)

    override fun onConnect() = source.connect()
    override fun onDisconnect() = source.disconnect()
}

/** Shows the values with their selected state; selecting one toggles its filter in the group. */
fun FacetListConnector.connectView(
    view: FacetListView,
    presenter: ((List<SelectableItem<Facet>>) -> List<SelectableItem<Facet>>)? = null
): Connection {
    val show: (Any?) -> Unit = {
        val selected = filterState.filters.value.getFilters(groupID).filterIsInstance<Filter.Facet>()
            .filter { it.attribute == attribute }.map { it.value.raw }.toSet()
        val items = facets.value.map { it to (it.value in selected) }
        view.setItems(presenter?.invoke(items) ?: items)
    }
    // Each tap toggles only that value's filter, as the library's Multiple mode does.
    // selectionMode is stored but never read here, and this stub has no Single mode, which in the
    // library leaves at most one value selected.
    return connection({
        view.onSelection = { facet ->
            val filter = Filter.Facet(attribute, facet.value)
            filterState.notify { if (contains(groupID, filter)) remove(groupID, filter) else add(groupID, filter) }
        }
        facets.subscribePast(show)
        filterState.filters.subscribe(show)
    }, {
        view.onSelection = null
        facets.unsubscribe(show)
        filterState.filters.unsubscribe(show)
    })
}
