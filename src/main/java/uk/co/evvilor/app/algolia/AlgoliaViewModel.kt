/*
 * Runs the search screens. An Algolia hits searcher feeds a Paging 3 paginator whose pages surface
 * as restaurants, a places searcher feeds location suggestions, and a facets searcher follows the
 * shared search box text. One FilterState is shared by the index searcher, the paginator, the
 * clear connector and the filter rows, so a filter change re-runs the search and reloads the
 * pages. The filter panel is a FilterAdapter list that click handlers edit by copying
 * adapterFilter.currentList, inserting or removing rows relative to the clicked row's adapter
 * position, and resubmitting it. Connections made in init are kept in connection and are released
 * in onCleared, along with the subscriptions and the running searches.
 */
package uk.co.evvilor.app.algolia

import android.Manifest
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.paging3.Paginator
import com.algolia.instantsearch.android.paging3.filterstate.connectPaginator
import com.algolia.instantsearch.android.paging3.liveData
import com.algolia.instantsearch.android.paging3.searchbox.connectPaginator
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.core.hits.connectHitsView
import com.algolia.instantsearch.core.searchbox.SearchBoxViewModel
import com.algolia.instantsearch.core.selectable.list.SelectableItem
import com.algolia.instantsearch.core.selectable.list.SelectionMode
import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.instantsearch.filter.clear.FilterClearConnector
import com.algolia.instantsearch.filter.facet.DefaultFacetListPresenter
import com.algolia.instantsearch.filter.facet.FacetListPresenter
import com.algolia.instantsearch.filter.facet.FacetSortCriterion
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.searchbox.SearchBoxConnector
import com.algolia.instantsearch.searcher.SearcherPlaces
import com.algolia.instantsearch.searcher.connectFilterState
import com.algolia.instantsearch.searcher.facets.FacetsSearcher
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.instantsearch.stats.StatsConnector
import com.algolia.search.helper.deserialize
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.NumericOperator
import com.algolia.search.model.places.Country
import com.algolia.search.model.places.PlacesQuery
import com.algolia.search.model.search.Facet
import com.algolia.search.model.search.Point
import com.algolia.search.model.search.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.filter.FilterAdapter
import uk.co.evvilor.app.algolia.filter.setChevron
import uk.co.evvilor.app.algolia.model.ActiveFragment
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.suggestion.SuggestionIndexAdapter
import uk.co.evvilor.app.algolia.suggestion.SuggestionPlacesAdapter

/**
 * The fields below are initialised in declaration order, and init runs in that same order, so
 * every searcher, connector and filter row it touches already exists when it runs.
 */
class AlgoliaViewModel : ViewModel() {

    private val TAG = this::class.java.simpleName

    /**
     * This is the single filter store for the whole screen. The index searcher, the paginator, the
     * clear connector, the filter rows and the helper methods below all read or change it, and
     * they do so through notify so that subscribers are told.
     */
    val filterState = FilterState()
    /**
     * This is written only by setMode and starts as Grid.
     */
    private var mode = Mode.Grid
    private var myRestaurants = listOf<Result>()

    // indexes
    val query: Query =
        Query(
            query = null,
            filters = filterString,
            facetFilters = facetFilter,
            facets = setOf(cuisine, offersName, isOpen, venue, content_type, channels, type),
            hitsPerPage = 10,
            clickAnalytics = true,
            analyticsTags = listOf("android"),
            maxFacetHits = 20
        )
    /**
     * This matches query except that it returns at most 3 hits per facet instead of 20. It also
     * has no hitsPerPage, so it is suited to the short cuisine facet list that searcherForFacets
     * fetches.
     */
    private val queryFacet =
        Query(
            query = null,
            filters = filterString,
            facetFilters = facetFilter,
            facets = setOf(cuisine, offersName, isOpen, venue, content_type, channels, type),
            clickAnalytics = true,
            analyticsTags = listOf("android"),
            maxFacetHits = 3
        )

    /**
     * Place suggestions are limited to the United Kingdom and Ireland, with up to 20 hits per
     * request.
     */
    private val placesQuery: PlacesQuery = PlacesQuery(
        countries = listOf(Country.UnitedKingdom, Country.Ireland),
        hitsPerPage = 20,
    )

    val searcherIndex = HitsSearcher(clientSearch, indexName, query)
    /**
     * The paginator loads 30 hits per page and starts the next page 10 items before the end of the
     * list, without placeholders. Each raw hit is deserialised into a Result.
     */
    private val paginator: Paginator<Result> =
        Paginator(searcherIndex, PagingConfig(pageSize = 30, prefetchDistance = 10, enablePlaceholders = false)) { it.deserialize(Result) }

    /**
     * cachedIn keeps the loaded pages inside viewModelScope, so a new observer of this LiveData
     * reuses them rather than searching again.
     */
    val restaurants: LiveData<PagingData<Result>> = paginator.liveData.cachedIn(viewModelScope)

    /**
     * No search client is passed here, unlike the index and facet searchers.
     */
    private val searcherPlaces = SearcherPlaces(query = placesQuery)

    /**
     * This searcher fetches facet values of the cuisine attribute with queryFacet. It is re-run by
     * searcherForFacetSubscription each time the search box text changes.
     */
    val searcherForFacets = FacetsSearcher(clientSearch, indexName, cuisine, query = queryFacet)

    /**
     * The index search box and the facet searcher share this box model. Its query property is what
     * searcherForFacetSubscription listens to.
     */
    val searchBoxVM = SearchBoxViewModel()

    val searchBoxIndex = SearchBoxConnector(searcherIndex, searchBoxVM)
    val searchBoxPlaces = SearchBoxConnector(searcherPlaces)
    val stats = StatsConnector(searcherIndex)
    /**
     * Clearing through this connector empties the filter groups in groups. updateSection sends its
     * eventClear before it switches sections.
     */
    val clear = FilterClearConnector(filterState, groups = groups)

    /**
     * These four connectors are connected now. The paginator, filter state and places-hits links
     * are added with += in init, and the whole set is disconnected in onCleared.
     */
    val connection = ConnectionHandler(
        searchBoxIndex,
        searchBoxPlaces,
        stats,
        clear,
    )

    /**
     * Every new state is turned into a fragment choice by subscriptionSearchView.
     */
    val searchViewState = SubscriptionValue(SearchViewState())

    val adapterSuggestionIndex = SuggestionIndexAdapter()
    val adapterSuggestionPlaces = SuggestionPlacesAdapter()
    val adapterFilter = FilterAdapter()

    val activeFragment = MutableLiveData<ActiveFragment>()
    /**
     * This holds the point that searches are centred on, together with an optional label for the
     * place. A label is present for a place suggestion and null for the device location.
     */
    val geolocation = MutableLiveData<Pair<Point?, String?>>()

    /**
     * The lambda is kept in a field so that onCleared can unsubscribe the same instance. A null
     * query is passed straight through to setQuery.
     */
    private val searcherForFacetSubscription: (String?) -> Unit = { query -> searcherForFacets.setQuery(query); searcherForFacets.searchAsync() }

    val selectedRestaurant = MutableLiveData<String>()
    val selectedCinema = MutableLiveData<String>()

    val resultCount = MutableLiveData<Boolean>()

    val bannerData = MutableLiveData<String>()

    val locationName = MutableLiveData<String>()
    private val isSearchBegin = MutableLiveData<Boolean>()

    /**
     * Focus on the index box takes precedence over focus on the places box. For example, an index
     * box with focus and text gives SuggestionIndex, and a focused but empty places box gives
     * Explore. With neither box focused, Explore is shown only when both are empty; otherwise
     * Result is shown.
     */
    private val subscriptionSearchView = { viewState: SearchViewState ->
        val fragmentToDisplay =
            when {
                viewState.indexHasFocus -> if (viewState.indexIsEmpty) ActiveFragment.Explore else ActiveFragment.SuggestionIndex
                viewState.placesHasFocus -> if (viewState.placesIsEmpty) ActiveFragment.Explore else ActiveFragment.LocationSearch
                viewState.indexIsEmpty && viewState.placesIsEmpty -> ActiveFragment.Explore
                else -> ActiveFragment.Result
            }

        activeFragment.value = fragmentToDisplay
    }

    // Filter
    private val facetRestaurant = Filter.Facet(type, "restaurant")
    /**
     * These two type facets mark the two sections. updateSection reads their raw string values for
     * the dialog text, and proceedSection removes the one belonging to the section being closed.
     */
    private val facetCinema = Filter.Facet(type, "cinema")

    /**
     * Facet values are sorted A to Z and capped at 100 rows.
     */
    private val defaultListPresenter = DefaultFacetListPresenter(
        sortBy = listOf(
            FacetSortCriterion.AlphabeticalAscending
        ),
        limit = 100
    )

    // Lists the days the offers hold on, Monday first, today also at the top
    private val presenterAvailability = object : FacetListPresenter {
        override fun invoke(selectableItems: List<SelectableItem<Facet>>): List<SelectableItem<Facet>> {
            return WeekdaySorter(selectableItems)
        }
    }

    /**
     * The numeric ids 1 to 19 are unique across the filter rows. proceedSection and removeChildren
     * depend on this, because they remove subsection rows by matching id.
     */
    private val filterOffers = FilterAdapter.Item.Facet(1, offersName, searcherIndex, filterState, groupOffersName, defaultListPresenter)
    /**
     * The GreaterOrEquals operator on maxDiners means the chosen size keeps hits whose maxDiners
     * is at least that number.
     */
    private val filterPartySize = FilterAdapter.Item.Party(2, 2, 12, maxDiners, NumericOperator.GreaterOrEquals, filterState, groupMaxDiners)
    private val filterAvailability = FilterAdapter.Item.Facet(3, isOpen, searcherIndex, filterState, groupIsOpen, presenterAvailability)

    /**
     * The two facet searches over chainName use separate groups, so each can be cleared on its
     * own. Neither is part of the initial list: the checkbox actions and restaurantType insert
     * them.
     */
    private val filterSearchRestaurantIndependent = FilterAdapter.Item.FacetSearch(4, searcherIndex, chainName, query, R.string.search_independent, filterState, groupRestaurantIndependent, SelectionMode.Multiple)
    private val filterSearchRestaurantChain = FilterAdapter.Item.FacetSearch(5, searcherIndex, chainName, query, R.string.search_brands, filterState, groupRestaurantChain, SelectionMode.Multiple)
    private val filterCuisineType = FilterAdapter.Item.FacetSearch(6, searcherIndex, cuisine, query, R.string.search_cuisines, filterState, groupCuisine, SelectionMode.Multiple)

    private val filterCinemaVenues = FilterAdapter.Item.Facet(7, venue, searcherIndex, filterState, groupVenue, defaultListPresenter)

    /**
     * The checked action places the independent search list at position + 2, which is below the
     * chain checkbox that sits directly after this one, and drops the chain search list.
     * Unchecking removes the list and clears its group, so hidden choices stop filtering.
     */
    private val filterRestaurantIndependent = FilterAdapter.Item.CheckBox(8, R.string.independent_restaurant, chain, false, filterState, groupRestaurantType, listOf(filterSearchRestaurantIndependent), action = { view, isChecked ->
        val newList = adapterFilter.currentList.toMutableList().apply {
            if (isChecked) {
                add(view.adapterPosition + 2, filterSearchRestaurantIndependent)
                remove(filterSearchRestaurantChain)
            } else {
                remove(filterSearchRestaurantIndependent)
                filterState.notify { clear(groupRestaurantIndependent) }
            }
        }
        adapterFilter.submitList(newList)
    })
    /**
     * Here the search list goes directly below this checkbox, at position + 1, because it is the
     * second of the pair. The other search list is removed so that only one is shown at a time.
     */
    private val filterRestaurantChain = FilterAdapter.Item.CheckBox(9, R.string.chain_restaurant, chain, true, filterState, groupRestaurantType, listOf(filterSearchRestaurantChain), action = { view, isChecked ->
        val newList = adapterFilter.currentList.toMutableList().apply {
            if (isChecked) {
                add(view.adapterPosition + 1, filterSearchRestaurantChain)
                remove(filterSearchRestaurantIndependent)
            } else {
                remove(filterSearchRestaurantChain)
                filterState.notify { clear(groupRestaurantChain) }
            }
        }
        adapterFilter.submitList(newList)
    })

    /**
     * Each SubSection action returns a click listener from updateItem. That listener opens or
     * closes the single child row directly under the header.
     */
    private val offerType =
        FilterAdapter.Item.SubSection(
            id = 10,
            text = R.string.offer_type,
            icon = R.drawable.ic_offers,
            filterState = filterState,
            groupID = groupOffersName,
            child = listOf(filterOffers),
            action = { view, sub -> updateItem(filterOffers, view, sub) }
        )
    private val partySize =
        FilterAdapter.Item.SubSection(
            id = 11,
            text = R.string.party_size,
            icon = R.drawable.ic_party_size,
            filterState = filterState,
            groupID = groupMaxDiners,
            child = listOf(filterPartySize),
            action = { view, sub -> updateItem(filterPartySize, view, sub) }
        )

    private val availability =
        FilterAdapter.Item.SubSection(
            id = 12,
            text = R.string.availability,
            icon = R.drawable.ic_availability,
            filterState = filterState,
            groupID = groupIsOpen,
            child = listOf(filterAvailability),
            action = { view, sub -> updateItem(filterAvailability, view, sub) }
        )

    /**
     * This header has two checkbox children, so it cannot use updateItem. It treats the presence
     * of the independent checkbox as meaning expanded, and collapsing removes both checkboxes and
     * both search lists. Expanding puts the checkboxes at position + 1 and + 2. Position + 3 is
     * the first row after them, and each search list is restored there only when the matching
     * chain facet is selected.
     */
    private val restaurantType = FilterAdapter.Item.SubSection(13, R.string.restaurant_type, R.drawable.ic_restaurant, filterState, groupRestaurantType, listOf(filterRestaurantIndependent, filterRestaurantChain), action = { view, sub ->
        View.OnClickListener {
            val isChecked = adapterFilter.currentList.contains(filterRestaurantIndependent)
            it.findViewById<ImageView>(R.id.subSectionChevron).setChevron(!isChecked)

            adapterFilter.currentList.toMutableList().apply {
                if (isChecked) {
                    remove(filterRestaurantIndependent)
                    remove(filterRestaurantChain)
                    remove(filterSearchRestaurantIndependent)
                    remove(filterSearchRestaurantChain)
                } else {
                    addAll(view.adapterPosition + 1, listOf(filterRestaurantIndependent, filterRestaurantChain))
                    if (sub.filterState.contains(groupRestaurantType, Filter.Facet(Attribute("chain"), false))) add(view.adapterPosition + 3, filterSearchRestaurantIndependent)
                    if (sub.filterState.contains(groupRestaurantType, Filter.Facet(Attribute("chain"), true))) add(view.adapterPosition + 3, filterSearchRestaurantChain)
                }
            }.also { adapterFilter.submitList(it) }
        }
    })
    private val cuisineType =
        FilterAdapter.Item.SubSection(
            id = 14,
            text = R.string.cuisine,
            icon = R.drawable.ic_cuisines,
            filterState = filterState,
            groupID = groupCuisine,
            child = listOf(filterCuisineType),
            action = { view, sub -> updateItem(filterCuisineType, view, sub) }
        )
    private val cinemaVenues =
        FilterAdapter.Item.SubSection(
            id = 15,
            text = R.string.cinema_venue,
            icon = R.drawable.ic_cinema,
            filterState = filterState,
            groupID = groupVenue,
            child = listOf(filterCinemaVenues),
            action = { view, sub -> updateItem(filterCinemaVenues, view, sub) }
        )

    /**
     * This order is the order in which the subsections are laid out under the restaurant section.
     */
    private val restaurantSubSections =
        listOf(
            offerType,
            partySize,
            availability,
            restaurantType,
            cuisineType
        )
    private val cinemaSubSections =
        listOf(
            cinemaVenues
        )

    /**
     * The section actions cross-reference each other. For example, the restaurant header passes
     * the cinema facet and SectionMode.Cinema, so opening it checks for cinema filters and resets
     * them.
     */
    val sectionRestaurant =
        FilterAdapter.Item.Section(
            id = 16,
            text = R.string.refine_dining_search,
            action = { view, sec -> updateSection(restaurantSubSections, view, sec, facetCinema, facetRestaurant, SectionMode.Cinema) }
        )
    val sectionCinema =
        FilterAdapter.Item.Section(
            id = 17,
            text = R.string.cinema_search,
            action = { view, sec -> updateSection(cinemaSubSections, view, sec, facetRestaurant, facetCinema, SectionMode.Restaurant) }
        )

    /**
     * The two Current rows show the filters applied in the groups of groupDining and groupCinemas.
     * Every mode layout puts them at the top.
     */
    private val currentRestaurant =
        FilterAdapter.Item.Current(
            id = 18,
            name = R.string.dining_filters_applied,
            filterState = filterState,
            groupIDs = groupDining
        )
    private val currentCinema =
        FilterAdapter.Item.Current(
            id = 19,
            name = R.string.cinema_filters_applied,
            filterState = filterState,
            groupIDs = groupCinemas
        )

    /**
     * Each read builds a new list from copies. The open section is followed by its subsections,
     * all closed, and dividers separate the sections.
     */
    val modeCinema: List<FilterAdapter.Item>
        get() = listOf(
            currentRestaurant,
            currentCinema,
            FilterAdapter.Item.Divider,
            sectionRestaurant.copy(isOpen = false),
            FilterAdapter.Item.Divider,
            sectionCinema.copy(isOpen = true),
            *cinemaSubSections.map { it.copy(isOpen = false) }.toTypedArray(),
            FilterAdapter.Item.Divider
        )

    /**
     * Both sections are closed and no subsections are listed.
     */
    val modeNearMe: List<FilterAdapter.Item>
        get() = listOf(
            currentRestaurant,
            currentCinema,
            FilterAdapter.Item.Divider,
            sectionRestaurant.copy(isOpen = false),
            FilterAdapter.Item.Divider,
            sectionCinema.copy(isOpen = false),
            FilterAdapter.Item.Divider
        )

    val modeRestaurant: List<FilterAdapter.Item>
        get() = listOf(
            currentRestaurant,
            currentCinema,
            FilterAdapter.Item.Divider,
            sectionRestaurant.copy(isOpen = true),
            *restaurantSubSections.map { it.copy(isOpen = false) }.toTypedArray(),
            FilterAdapter.Item.Divider,
            sectionCinema.copy(isOpen = false),
            FilterAdapter.Item.Divider
        )

    init {
        // The filter strings are applied again to the searcher's query before the first search.
        // setGeolocation does the same before each of its searches.
        searcherIndex.query.filters = filterString
        searcherIndex.query.facetFilters = facetFilter

        // subscribePast also delivers the current value at once, and any search error has its
        // stack trace printed.
        searcherIndex.error.subscribePast { it?.printStackTrace() }
        // The order matters here. Filters feed the searcher, filter changes and search box input
        // invalidate the paginator, and place hits are mapped into suggestion items.
        connection += searcherIndex.connectFilterState(filterState)
        connection += filterState.connectPaginator(paginator)
        // Typed and submitted text reloads the pages too.
        connection += searchBoxIndex.connectPaginator(paginator)
        // Clicking a place suggestion centres the search on the first geolocation of that hit. The
        // formatted hit text becomes the place label.
        connection += searcherPlaces.connectHitsView(adapterSuggestionPlaces) { response -> response.hits.map { hit -> SuggestionPlacesAdapter.Item(hit) { setGeolocation(hit.geolocation.firstOrNull(), SuggestionPlacesAdapter.ViewHolder.format(hit)) } } }

        // Result is the starting screen until the search view state says otherwise.
        activeFragment.value = ActiveFragment.Result
        searchBoxVM.query.subscribe(searcherForFacetSubscription)
        searchViewState.subscribe(subscriptionSearchView)

        // Both searches run once at startup, so results and cuisine facets appear before any
        // input.
        searcherIndex.searchAsync()
        searcherForFacets.searchAsync()

        // A search list stays in the panel only while its chain checkbox is selected. chain=false
        // keeps the independent list and chain=true keeps the brand list, so clearing filters
        // elsewhere also removes the stale lists.
        filterState.filters.subscribe {
            val isChecked = Filter.Facet(chain, false)
            val isCheckedOtherWay = Filter.Facet(chain, true)
            val newList = adapterFilter.currentList.toMutableList().apply {
                if (!it.contains(groupRestaurantType, isChecked)) remove(filterSearchRestaurantIndependent)
                if (!it.contains(groupRestaurantType, isCheckedOtherWay)) remove(filterSearchRestaurantChain)
            }
            adapterFilter.submitList(newList)
        }

        // B2B is added here directly. The permission property below has B2B as its initial value,
        // but its setter does not run at construction, so PermissionFilters is applied only on a
        // later assignment.
        setPermission(Permissions.B2B)

        // The promo text is the promo_content value of the first userData entry in the latest
        // response. If there is no response, no entry or an empty value, the banner receives an
        // empty string.
        searcherIndex.response.subscribePast { response ->
            val promoValue = response?.userDataOrNull?.firstOrNull()?.get("promo_content")?.jsonPrimitive?.content

            if (!promoValue.isNullOrEmpty())
                bannerData(promoValue)
            else
                bannerData("")
        }

        Log.e(TAG, "init SearchIndex:: " + searcherIndex.query.filters + " xxx " + searcherIndex.query.facetFilters)
    }


    private fun bannerData(link: String) {
        bannerData.value = link
    }

    /**
     * This reads the cached paging LiveData once, on the IO dispatcher. If no value has been set,
     * myRestaurants becomes empty.
     */
    private fun convertToList() {
        viewModelScope.launch(Dispatchers.IO) {
            val item = paginator.liveData.cachedIn(viewModelScope).value
            if (item == null) {
                myRestaurants = listOf()
                return@launch
            }
            val list = item.toList()
            myRestaurants = list ?: listOf()
        }
    }

    fun setSearchBegin(item: Boolean) {
        isSearchBegin.value = item
    }

    /**
     * The permission name becomes a claim_types facet in the group named permission.
     */
    fun setPermission(permissions: Permissions) = filterState.notify { add(FilterGroupID("permission"), Filter.Facet(Attribute("claim_types"), permissions.name)) }

    /**
     * The member's permission, from the host activity: it replaces the permission filter with the
     * permission's own filter set and its claim_types facet.
     */
    var permission = Permissions.B2B
        /**
         * The field is assigned before filters are changed. PermissionFilters is applied first,
         * and the claim_types facet is added after it.
         */
        @JvmName("assignPermission") set(value) {
            field = value
            filterState.notify(PermissionFilters(value))
            setPermission(value)
        }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    /**
     * The click flips the subsection's open flag by putting a copy in its place, then toggles the
     * child. For example, with the header at position 4 and no child shown, the open copy replaces
     * it and the child is inserted at 5. If the header is not in the list, the same list is
     * resubmitted unchanged.
     */
    private fun updateItem(item: FilterAdapter.Item, holder: RecyclerView.ViewHolder, sub: FilterAdapter.Item.SubSection) = View.OnClickListener {

        val isChecked = adapterFilter.currentList.contains(item)

        adapterFilter.currentList.toMutableList().apply {
            val subIndex = indexOf(sub)
            if (subIndex >= 0) {
                removeAt(subIndex)
                add(subIndex, sub.copy(isOpen = !sub.isOpen))

                if (isChecked) remove(item) else add(holder.adapterPosition + 1, item)
            }
        }.also { adapterFilter.submitList(it) }
    }

    /**
     * The mode names the section whose filters would be reset, so the check runs against that
     * section and not the one tapped. With filters present, the dialog asks first. Continue clears
     * the filter groups through the clear connector and then switches. Cancel changes nothing.
     */
    private fun updateSection(
        items: List<FilterAdapter.Item.SubSection>,
        view: FilterAdapter.ViewHolder.Section,
        sec: FilterAdapter.Item.Section,
        currentType: Filter.Facet,
        alternativeType: Filter.Facet,
        mode: SectionMode
    ) = View.OnClickListener {

        // This cast holds for facetRestaurant and facetCinema, because both are built from string
        // values.
        val currentTypeText = (currentType.value as Filter.Facet.Value.String).raw
        val alternativeTypeText = (alternativeType.value as Filter.Facet.Value.String).raw
        val hasFilter =
            if (mode == SectionMode.Restaurant) hasRestaurants()
            else hasCinemas()

        if (hasFilter) {
            val dialog = AlertDialog.Builder(view.itemView.context, R.style.DialogFilter).apply {
                setTitle("Are you sure you want to remove $currentTypeText filters ?")
                setMessage("You have already selected $currentTypeText filters. By selecting a $alternativeTypeText filter, you will reset all $currentTypeText filters.")
                setPositiveButton("continue") { _, _ -> clear.viewModel.eventClear.send(Unit); proceedSection(view, this@AlgoliaViewModel, sec, items, mode, currentType, !sec.isOpen) }
                setNegativeButton("cancel") { _, _ -> }
            }
            dialog.show()
        } else {
            // Only this direct path updates the chevron before switching. The dialog path calls
            // proceedSection without it.
            view.setChevron(!sec.isOpen)
            proceedSection(view, this@AlgoliaViewModel, sec, items, mode, currentType, !sec.isOpen)
        }

    }

    private fun proceedSection(view: FilterAdapter.ViewHolder.Section, viewModel: AlgoliaViewModel, sec: FilterAdapter.Item.Section, items: List<FilterAdapter.Item.SubSection>, mode: SectionMode, currentType: Filter.Facet, isOpen: Boolean) {
        // The position is read before the list copy is edited, so the subsections are inserted
        // directly under the tapped header.
        val holderAdapterPosition = view.adapterPosition

        viewModel.adapterFilter.currentList.toMutableList().apply {
            val sectionIndex = indexOf(sec)
            if (sectionIndex >= 0) {
                removeAt(sectionIndex)
                add(sectionIndex, sec.copy(isOpen = isOpen))

                // A closing section loses its subsection rows by id, and then their children. An
                // opening one gets its subsections inserted below it.
                if (!isOpen) {
                    removeAll { item -> items.any { it.id == item.id } }
                    removeChildren(this, viewModel, items)
                } else addAll(holderAdapterPosition + 1, items)

                // Every switch also removes the other section's type facet and rows, then closes
                // the other header. For example, opening the restaurant section removes
                // facetCinema from groupCinema, drops cinemaVenues and its venue list, and marks
                // the cinema header closed.
                when (mode) {
                    SectionMode.Restaurant -> {
                        viewModel.filterState.notify { remove(groupRestaurant, currentType) }

                        removeAll { item -> viewModel.restaurantSubSections.any { it.id == item.id } }
                        removeChildren(this, viewModel, viewModel.restaurantSubSections)

                        (this.firstOrNull { it is FilterAdapter.Item.Section && it.text == viewModel.sectionRestaurant.text } as FilterAdapter.Item.Section?)?.let {
                            val restaurantSectionIndex = indexOf(it)
                            removeAt(restaurantSectionIndex)
                            add(restaurantSectionIndex, it.copy(isOpen = false))
                        }
                    }
                    SectionMode.Cinema -> {
                        viewModel.filterState.notify { remove(groupCinema, currentType) }

                        removeAll { item -> viewModel.cinemaVenues.id == item.id }
                        removeChildren(this, viewModel, viewModel.cinemaSubSections)

                        (this.firstOrNull { it is FilterAdapter.Item.Section && it.text == viewModel.sectionCinema.text } as FilterAdapter.Item.Section?)?.let {
                            val cinemaSectionIndex = indexOf(it)
                            removeAt(cinemaSectionIndex)
                            add(cinemaSectionIndex, it.copy(isOpen = false))
                        }
                    }
                }
            }
        }.also { viewModel.adapterFilter.submitList(it) }
    }

    // Removes the children of the given sub sections, nested sub sections included
    private fun removeChildren(new: MutableList<FilterAdapter.Item>, viewModel: AlgoliaViewModel, items: List<FilterAdapter.Item.SubSection>) {
        // Nested subsections are emptied first, through the recursion, before this level's direct
        // children are removed. Both restaurant search lists are removed on every call, even when
        // they are not children here.
        items.forEach {
            removeChildren(new, viewModel, it.child.filterIsInstance(FilterAdapter.Item.SubSection::class.java))
            new.removeAll(it.child)
        }
        new.remove(viewModel.filterSearchRestaurantIndependent)
        new.remove(viewModel.filterSearchRestaurantChain)
    }

    fun hasFilters() = filterState.getFilters().isNotEmpty()
    /**
     * This is true when any group in groupDining holds at least one filter. hasCinemas does the
     * same over groupCinemas.
     */
    fun hasRestaurants() = groupDining.flatMap { filterState.getFilters(it) }.isNotEmpty()
    fun hasCinemas() = groupCinemas.flatMap { filterState.getFilters(it) }.isNotEmpty()
    fun isLocationAllowed(activity: FragmentActivity): Boolean {
        if (activity.hasLocationPermission) return true else return false
    }
    /**
     * The last known location may be null, and in that case nothing happens. Without permission,
     * fine location is requested with request code 1, and the result goes to the activity's
     * permission callback.
     */
    fun requestCurrentLocation(activity: FragmentActivity) {
        if (activity.hasLocationPermission) {
            activity.fusedLocation.lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) {
                        setGeolocation(Point(location.latitude.toFloat(), location.longitude.toFloat()))
                    }
                }
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }
    }

    /**
     * The filter is added to the cuisine group through notify, so subscribers, including the
     * search, see the change.
     */
    fun setCuisine(filter: Filter) {
        filterState.notify { add(groupCuisine, filter) }
    }
    /**
     * The brand is added as a chain_name facet to the same group that the brand search list uses.
     */
    fun setBrandRestaurant(searchBrandName: String) {
        val brandName = Filter.Facet(Attribute("chain_name"), searchBrandName)
        filterState.notify { add(groupRestaurantChain, brandName) }

        val newList = adapterFilter.currentList.toMutableList()
        // The brand search list goes directly below the chain checkbox, and only when that
        // checkbox is shown and the search list is not already there.
        val chainIndex = newList.indexOf(filterRestaurantChain)
        if (chainIndex >= 0 && !newList.contains(filterSearchRestaurantChain)) newList.add(chainIndex + 1, filterSearchRestaurantChain)
        adapterFilter.submitList(newList)
    }

    /**
     * When only a point is given, the label is null and the value is set from a coroutine in
     * viewModelScope. Otherwise both are set at once. A null point clears aroundLatLng. The
     * paginator is invalidated before the search, so the pages reload around the new centre.
     */
    fun setGeolocation(point: Point?, place: String? = null) {

        searcherIndex.query.filters = filterString
        searcherIndex.query.facetFilters = facetFilter

        if (point != null && place.isNullOrEmpty()) viewModelScope.launch { geolocation.value = point to null }
        else geolocation.value = point to place
        query.aroundLatLng = point

        paginator.invalidate()
        searcherIndex.searchAsync()

        Log.e(TAG, "setGeolocation SearchIndex:: " + searcherIndex.query.filters + " xxx " + searcherIndex.query.query)
    }

    fun selectedRestaurant(item: String) {
        selectedRestaurant.value = item
    }

    fun selectedCinema(item: String) {
        selectedCinema.value = item
    }

    fun locationName(name: String) {
        locationName.value = name
    }

    /**
     * Both type groups are emptied at once, so results are no longer limited to restaurants or
     * cinemas.
     */
    fun setNearMe() = filterState.notify { clear(groupRestaurant, groupCinema) }

    fun resultCount(hasResult: Boolean) {
        resultCount.value = hasResult
    }

    fun setGroupType(filterGroupID: FilterGroupID, filter: Filter) = filterState.notify { add(filterGroupID, filter) }

    /**
     * Connections are released first, then the two subscriptions are removed by the same lambda
     * instances that were added, and finally all three searchers cancel any search in progress.
     */
    override fun onCleared() {
        super.onCleared()
        connection.disconnect()
        searchBoxVM.query.unsubscribe(searcherForFacetSubscription)
        searchViewState.unsubscribe(subscriptionSearchView)
        searcherIndex.cancel()
        searcherPlaces.cancel()
        searcherForFacets.cancel()
    }

    enum class Mode { Grid, List, Map }
    /**
     * This names the section whose filters are checked and reset when the other section is opened
     * in updateSection and proceedSection.
     */
    enum class SectionMode { Cinema, Restaurant }
}
