/*
 * Runs the search screen: it swaps child fragments for the result list, grid, map, explore view,
 * suggestions and location search, and wires two search boxes to the shared AlgoliaViewModel. The
 * activity-scoped view model holds the query, filter state, searchers and adapters, so the child
 * fragments and this host all see the same state. Changes to viewModel.activeFragment drive every
 * fragment swap; the toggle buttons, search submits and suggestion clicks only set that value.
 * Subscriptions and connections are made in onViewCreated and dropped in onDestroyView, and those
 * two steps must stay paired. Deep link data is read once in onViewCreated and then cleared.
 */
package uk.co.evvilor.app.algolia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import com.algolia.instantsearch.android.searchbox.SearchBoxViewAppCompat
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.core.hits.connectHitsView
import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.instantsearch.filter.state.Filters
import com.algolia.instantsearch.searchbox.connectView
import com.algolia.search.helper.deserialize
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.ObjectID
import com.algolia.search.model.QueryID
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.insights.EventName
import com.algolia.search.model.insights.InsightsEvent
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.response.ResponseSearchForFacets
import com.algolia.search.model.search.Point
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import timber.log.Timber
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.explore.ExploreFragment
import uk.co.evvilor.app.algolia.filter.FilterFragment
import uk.co.evvilor.app.algolia.map.MapFragment
import uk.co.evvilor.app.algolia.model.ActiveFragment
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.result.ResultFragmentGrid
import uk.co.evvilor.app.algolia.result.ResultFragmentList
import uk.co.evvilor.app.algolia.suggestion.SuggestionIndexAdapter
import uk.co.evvilor.app.algolia.suggestion.SuggestionIndexFragment
import uk.co.evvilor.app.algolia.suggestion.SuggestionPlacesAdapter
import uk.co.evvilor.app.algolia.suggestion.SuggestionPlacesFragment
import uk.co.evvilor.app.deeplink.DeepLinkFilterKey
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.deeplink.DeepLinkOptionalKey
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.main.location.LocationFragment
import uk.co.evvilor.app.util.algoliafunction
import uk.co.evvilor.app.util.commonfunction
import java.util.Locale

/**
 * Screen host that keeps one instance of each child fragment for the life of this fragment, so
 * replaceFragment can compare instances to skip a swap that is already showing.
 */
class SearchFragment: Fragment(), BackFlagInterface {
    private val resultList: ResultFragmentList = ResultFragmentList()
    private val resultGrid: ResultFragmentGrid = ResultFragmentGrid()
    private val suggestionIndex: SuggestionIndexFragment =  SuggestionIndexFragment()
    private val suggestionPlaces: SuggestionPlacesFragment = SuggestionPlacesFragment()

    private var locationFragment: LocationFragment = LocationFragment()

    private val map: MapFragment = MapFragment()
    private val explore: ExploreFragment = ExploreFragment()
    private val filter: FilterFragment = FilterFragment()

    /**
     * Collects the searcher-to-view connections made in the configure methods so that
     * onDestroyView can disconnect them all with one call.
     */
    private val connection: ConnectionHandler = ConnectionHandler()

    /** Set each time the view is made, and dropped in onDestroyView with the view they work on. */
    private lateinit var subscriptionFilterButton: (Filters) -> Unit
    private lateinit var subscriptionSubmitPlaces: (String?) -> Unit

    /**
     * Shared with the activity, so state such as the query, filters and geolocation outlives this
     * fragment's view.
     */
    internal val viewModel: AlgoliaViewModel by activityViewModels()
    private val TAG: String = SearchFragment::class.java.simpleName

    /**
     * Falls back to Permissions.notLoggedIn when the host activity is not an
     * ActivityFragnentBridge or returns no permission.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val bridge: ActivityFragnentBridge? = context as? ActivityFragnentBridge

        bridge?.getPermission()?.let {
            viewModel.permission = it
        } ?: run {
            viewModel.permission = Permissions.notLoggedIn
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.algolia_search_fragment, container, false)
    }

    /**
     * Order matters here: the button group is checked to Grid and both search boxes are connected
     * before the active-fragment observer starts, so the first Result value already has a checked
     * button to pick a fragment from.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.VISIBLE)

        configureButtonGroup()
        configureSearchBoxIndex()
        configureSearchBoxPlaces()
        configureActiveFragment()

        viewModel.selectedRestaurant.observe(viewLifecycleOwner)
        { singleEvents ->
            MainActivity.isNavigateFromSuggesstionList = true
            // The event string is built in mergeResults as "id _:_ chainName", so "42 _:_ abc"
            // splits to "42 " and " abc", and trimming gives the id and the chain name.
            var restaurantInfo : List<String> = singleEvents.split("_:_")

            algoliafunction.redirectUser(requireContext(),"algolia_item_restaurant",restaurantInfo[0].trim(),restaurantInfo[1].trim())
        }

        viewModel.selectedCinema.observe(viewLifecycleOwner)
        { singleEvents ->
            MainActivity.isNavigateFromSuggesstionList = true
            algoliafunction.redirectUser(requireContext(),"algolia_item_cinema",singleEvents)
        }

        // The value is a Boolean that shows or hides the view-mode button row.
        viewModel.resultCount.observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(if (it) View.VISIBLE else View.GONE)
        }

        // Each time location is reported as enabled, a fresh current location is requested.
        commonfunction.isLocationEnabled().observe(viewLifecycleOwner)
        {
            //Track that the location service is enabled
            if (it) {
                viewModel.requestCurrentLocation(requireActivity())
            }

        }

        // Starts on the result view; the observer set in configureActiveFragment picks list, grid
        // or map from the checked button.
        viewModel.activeFragment.value = ActiveFragment.Result

        // Stays true unless the deep link names a search place, so a place taken from the link is
        // not replaced by the user's own location.
        var isNearMeEnable : Boolean = true
        // Any parse error in the deep link data is only logged, and the screen then carries on
        // with the defaults.
        try{

            var currentQuery = DeepLinkFunction.getDeepLinkData()

            if(currentQuery != null && currentQuery.optionalParameter.size > 0)
            {
                // Parameters with empty values are skipped.
                var optionalParameters = currentQuery.optionalParameter.filter { opt -> opt.parameterValue.length > 0 }

                for(p in optionalParameters)
                {
                    when (p.parameterName) {
                        DeepLinkOptionalKey.searchplace.toString() -> {
                            // The place value holds a display name followed by coordinates in
                            // brackets; the name is the text before '(' and the point comes from
                            // the bracketed part.
                            val point = convertStringToPoint(p.parameterValue)
                            if (point != null) {
                                viewModel.setGeolocation(point, p.parameterValue.substringBefore('(').trim())
                            }
                            isNearMeEnable = false
                        }
                        DeepLinkOptionalKey.searchquery.toString() -> {
                            // Passing true submits the query, which goes through the submit
                            // subscription and shows the result fragment.
                            requireView().findViewById<SearchView>(R.id.searchViewIndex).setQuery(p.parameterValue, true)
                        }
                        DeepLinkOptionalKey.filterrestaurant.toString() -> {
                            val keys =  DeepLinkFilterKey.values().toMutableList()

                            // A key is used if its name appears anywhere in the upper-cased value,
                            // so one value can match both keys.
                            val availableKeys =  keys.filter {
                                p.parameterValue.uppercase(Locale.ROOT).indexOf(it.toString()) >= 0
                            }

                            for(key in availableKeys) {
                                when(key)
                                {
                                    DeepLinkFilterKey.CUISINENAME -> {
                                        // The facet value is the parameter value with its first
                                        // whitespace-separated word dropped and the rest joined
                                        // back with single spaces.
                                        var cuisine: Filter.Facet = Filter.Facet(
                                                attribute = Attribute("cuisine"),
                                                value = p.parameterValue.split().drop(1).joinToString(" ")
                                        )

                                        viewModel.setCuisine(cuisine)
                                    }
                                    DeepLinkFilterKey.CHAINNAME -> {
                                        var chainName = p.parameterValue.split().drop(1).joinToString(" ")
                                        viewModel.setBrandRestaurant(chainName)
                                    }
                                }

                            }
                        }
                    }
                }

            }
        } catch(ex: Exception){
            Timber.d(ex.toString())
        }

        // Resets the filter chips to the near-me mode before any near-me location is requested.
        viewModel.adapterFilter.submitList(viewModel.modeNearMe)

        if(isNearMeEnable)
            setLocationNearMe()

        // Clears the deep link so that re-creating this view does not apply it again.
        DeepLinkFunction.setDeepLinkData(null)
    }

    private fun openLocationSettings() {
        startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 1 triggers a location request whatever the grant results hold.
        if (requestCode == 1) {
            viewModel.requestCurrentLocation(requireActivity())
        }
    }

    /**
     * The same lambda instances that were subscribed must be passed to unsubscribe; the lateinit
     * fields are set in onViewCreated, so this assumes the view was fully created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        connection.disconnect()
        viewModel.searchBoxVM.query.unsubscribe(subscriptionSearchViewQueryIndex)
        viewModel.searchBoxPlaces.viewModel.query.unsubscribe(subscriptionSearchViewQueryPlaces)
        viewModel.searchBoxVM.eventSubmit.unsubscribe(showResultFragment)
        viewModel.searchBoxPlaces.viewModel.eventSubmit.unsubscribe(subscriptionSubmitPlaces)
        viewModel.filterState.filters.unsubscribe(subscriptionFilterButton)
    }

    private fun checkGPSEnabled(): Boolean {
        val bridge = context as? ActivityFragnentBridge
        return bridge?.isGPSEnabled() ?: false
    }

    private fun configureActiveFragment() {
        // Runs on every activeFragment value, including repeats, so each branch must be safe to
        // run twice.
        viewModel.activeFragment.observe(viewLifecycleOwner) { fragment ->
            when (fragment) {
                ActiveFragment.Filter -> {
                    // Filter is shown as a dialog over the current child instead of replacing it,
                    // and the isAdded check stops a second show while it is already open.
                    if (!filter.isAdded){
                        filter.show(childFragmentManager, "Filter")
                    }
                }
                ActiveFragment.Result -> {
                    // Only run if a swap actually happens; it drops focus from both search boxes
                    // and shows the view-mode buttons again.
                    val actionHide = {
                        requireView().findViewById<SearchView>(R.id.searchViewPlaces).clearFocus()
                        requireView().findViewById<SearchView>(R.id.searchViewIndex).clearFocus()
                        requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.VISIBLE)
                    }

                    // If no button is checked, no branch matches and the container keeps whatever
                    // it holds.
                    when(requireView().findViewById<MaterialButtonToggleGroup>(R.id.buttonGroup).checkedButtonId) {
                        R.id.buttonList -> replaceFragment(resultList, actionHide)
                        R.id.buttonGrid -> replaceFragment(resultGrid, actionHide)
                        R.id.buttonMap -> replaceFragment(map, actionHide)
                    }
                }
                ActiveFragment.Map -> replaceFragment(map) {}
                ActiveFragment.Explore -> replaceFragment(explore) {
                    // Clearing inside notify makes the restaurant and cinema groups go to the
                    // filter subscribers as one update.
                    viewModel.filterState.notify{
                        viewModel.filterState.clear(groupRestaurant, groupCinema)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.GONE)
                }
                ActiveFragment.SuggestionIndex -> replaceFragment(suggestionIndex) {
                    requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.GONE)
                }
                ActiveFragment.SuggestionPlace -> replaceFragment(suggestionPlaces) {
                    requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.GONE)
                }
                ActiveFragment.LocationSearch -> replaceFragment(locationFragment) {
                    requireView().findViewById<ConstraintLayout>(R.id.buttonGroupWrapper).setVisibility(View.GONE)
                }
            }
        }
    }

    private fun replaceFragment(activeFragment: Fragment, actionHide:() -> Unit) {
        // Compares by instance with the fragment now in the container, so asking for the same
        // child again does not run actionHide and does not add a back stack entry.
        val currentFragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragmentContainer)

        if (currentFragment == activeFragment) {
            return
        }

        actionHide()

        // Every swap is added to the back stack, so Back undoes one swap at a time.
        childFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragmentContainer, activeFragment)
                .addToBackStack(null)
                .commit()

    }

    private fun configureButtonGroup() {
        // Tints the filter button to show whether any filter is active outside the restaurant,
        // cinema and permission groups; those groups are not set from the filter dialog, so they
        // are left out of the count.
        subscriptionFilterButton = { f ->
            val groupTypePermission = f.groups.filter { it.key !in listOf(groupRestaurant, groupCinema, groupPermission) }
            val flanpFilters = groupTypePermission.flatMap { it.value }

            if (flanpFilters.size > 0) {
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setIconTint(ContextCompat.getColorStateList(requireContext(), R.color.white))
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.colorPrimary))
            } else {
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setIconTint(ContextCompat.getColorStateList(requireContext(), R.color.dark_gray))
                requireView().findViewById<MaterialButton>(R.id.buttonFilter).setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.white))
            }
        }
        // subscribePast also calls the lambda once with the current filters, so the button has the
        // right tint straight away.
        viewModel.filterState.filters.subscribePast(subscriptionFilterButton)

        // Grid is the default view mode on every view creation.
        requireView().findViewById<MaterialButtonToggleGroup>(R.id.buttonGroup).check(R.id.buttonGrid)

        requireView().findViewById<MaterialButtonToggleGroup>(R.id.buttonGroup).addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                when (checkedId) {
                    R.id.buttonList -> {
                        viewModel.setMode(AlgoliaViewModel.Mode.List)
                        // List and grid results are not limited to the map's visible area, so any
                        // box the map set is cleared.
                        viewModel.query.insideBoundingBox = null
                        viewModel.activeFragment.value = ActiveFragment.Result
                    }
                    R.id.buttonGrid -> {
                        viewModel.setMode(AlgoliaViewModel.Mode.Grid)
                        viewModel.query.insideBoundingBox = null
                        viewModel.activeFragment.value = ActiveFragment.Result
                    }
                    R.id.buttonMap -> {
                        viewModel.setMode(AlgoliaViewModel.Mode.Map)
                        viewModel.activeFragment.value = ActiveFragment.Map
                    }
                }
            } else if (requireView().findViewById<MaterialButtonToggleGroup>(R.id.buttonGroup).checkedButtonId == View.NO_ID) {
                requireView().findViewById<MaterialButtonToggleGroup>(R.id.buttonGroup).check(checkedId)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.buttonFilter).setOnClickListener {
            // The filter dialog works on the unbounded query, so the map's bounding box is dropped
            // first.
            viewModel.query.insideBoundingBox = null
            viewModel.activeFragment.value = ActiveFragment.Filter
        }
    }

    /**
     * Built per search box so the submit handler can write the chosen text back into that box. On
     * submit it ignores the typed query and takes the first entry in the places suggestion list;
     * with an empty list nothing happens.
     */
    private val pickPlaceFirstResult : (SearchBoxViewAppCompat) -> ((String?) -> Unit) = {
                                searchbox -> { query: String? ->
        val listFacets = viewModel.adapterSuggestionPlaces.currentList
        listFacets.firstOrNull()?.place?.let { place ->
            val value = SuggestionPlacesAdapter.ViewHolder.format(place)
            searchbox.setText(value)

            viewModel.setGeolocation(place.geolocation.firstOrNull(), value)
            viewModel.activeFragment.value = ActiveFragment.Result
        }
    }}

    /**
     * Only asks for the user's location when the bridge reports location enabled and the places
     * box is empty, so a place the user typed or chose is kept.
     */
    private fun setLocationNearMe() {
        val bridge = context as? ActivityFragnentBridge
        if(bridge != null && bridge.isLocationEnabled() && requireView().findViewById<SearchView>(R.id.searchViewPlaces).query.isEmpty()) {

            viewModel.requestCurrentLocation(requireActivity())

            viewModel.adapterFilter.submitList(viewModel.modeNearMe)
        }
    }

    /**
     * Both searchers feed the same suggestion adapter; each callback merges its own new response
     * with the other searcher's latest one, so the list always mixes cuisine facets and hits.
     */
    private fun configureSearchBoxIndex() {
        val searchViewIndex = requireView().findViewById<SearchView>(R.id.searchViewIndex)
        val uiIndex = SearchBoxViewAppCompat(searchViewIndex)

        viewModel.apply {
           connection += searcherIndex.connectHitsView(adapterSuggestionIndex) { response ->
                mergeResults(response, searcherForFacets.response.value, uiIndex)
            }

            connection += searcherForFacets.connectHitsView(adapterSuggestionIndex) { response ->
                mergeResults(searcherIndex.response.value, response, uiIndex)
            }

            // The index box counts as focused while it has focus or while its query is empty.
            requireView().findViewById<SearchView>(R.id.searchViewIndex).setOnQueryTextFocusChangeListener { v, hasFocus ->
                searchViewState.set(indexHasFocus = hasFocus || requireView().findViewById<SearchView>(R.id.searchViewIndex).query.isEmpty())
            }

            searchBoxVM.query.subscribe(subscriptionSearchViewQueryIndex)
            searchBoxVM.eventSubmit.subscribe(showResultFragment)
            connection += searchBoxIndex.connectView(uiIndex)
        }
    }

    /**
     * Runs on every submit of the index search box, even with an empty query.
     */
    private val showResultFragment : (String?) -> Unit = {
        setLocationNearMe()

        viewModel.activeFragment.value = ActiveFragment.Result
        Unit
    }

    private fun configureSearchBoxPlaces() {
        val searchViewPlaces = requireView().findViewById<SearchView>(R.id.searchViewPlaces)
        val uiPlaces = SearchBoxViewAppCompat(searchViewPlaces)

        viewModel.apply {
            // The text is shown only when a point is also set; without a point the places box is
            // cleared.
            geolocation.observe(viewLifecycleOwner) { (point, text) ->
                val formattedText = text?.takeIf { point != null }

                requireView().findViewById<SearchView>(R.id.searchViewPlaces).setQuery(formattedText, false)

                // A non-empty place name shows the places box and runs the index search again for
                // the new location.
                if (!text.isNullOrEmpty()) {
                    requireView().findViewById<SearchView>(R.id.searchViewPlaces).setVisibility(View.VISIBLE)
                    searcherIndex.searchAsync()
                }

            }

            requireView().findViewById<SearchView>(R.id.searchViewPlaces).setOnQueryTextFocusChangeListener { v, hasFocus ->
                searchViewState.set(placesHasFocus = hasFocus)
            }
            searchBoxPlaces.viewModel.query.subscribe(subscriptionSearchViewQueryPlaces)
            // Kept in a field so onDestroyView can unsubscribe this exact instance.
            subscriptionSubmitPlaces = pickPlaceFirstResult(uiPlaces)
            searchBoxPlaces.viewModel.eventSubmit.subscribe(subscriptionSubmitPlaces)
            connection += searchBoxPlaces.connectView(uiPlaces)
        }
    }

    /**
     * Takes the text from the first '(' to the end and splits it at the comma into latitude and
     * longitude parts. Each number is taken as the second word of its part, and the final
     * character, the closing bracket, is cut from the longitude. A value with no '(' or with an
     * unexpected layout throws, which the deep link handler in onViewCreated catches and logs.
     */
    private fun convertStringToPoint(geoAsString: String): Point? {
        val coordinate = geoAsString.substring(geoAsString.indexOf('('), geoAsString.length)
        val lat = coordinate.split(',')[0].split()[1]
        val lng = coordinate.split(',')[1].split()[1].let {
            it.substring(0, it.length-1)
        }
        return Point(lat.toFloat(), lng.toFloat())
    }

    /**
     * Builds the rows for the suggestion adapter: cuisine facet rows first, then hit rows, with a
     * Divider after each non-empty group; with both responses null or empty it returns an empty
     * list.
     */
    private fun mergeResults(response: ResponseSearch?, responseFacets: ResponseSearchForFacets?, searchbox: SearchBoxViewAppCompat): List<Any> {

        val results = mutableListOf<Any>()

        viewModel.apply {
            responseFacets?.let { response ->
                if (response?.facets?.size ?: 0 > 0) {
                    response.facets.map { facet ->
                        SuggestionIndexAdapter.Item.Cuisine(facet) {
                            searchbox.setText(facet.value, true)
                            setCuisine(facet.toFilter(cuisine))
                            activeFragment.value = ActiveFragment.Result
                            setLocationNearMe()

                            val event = InsightsEvent.Click(
                                    eventName = EventName("cuisine suggestion"),
                                    indexName = IndexName(cuisine + ":" + facet.value)
                            )

                            EvviLorApp.insights.clicked(event)
                        }
                    }.also {
                        with(results) {
                            addAll(it)
                            add(Divider)
                        }
                    }
                }
            }

            response?.let { hit ->
                if (hit.hits.count() > 0) {
                    // Positions in the insights events are 1-based, so the third hit, at index 2,
                    // is sent as position 3.
                    hit.hits.deserialize(Result).mapIndexed { index, items ->
                        when (items) {
                            is Result.Restaurant -> {
                                SuggestionIndexAdapter.Item.Restaurant(items) {
                                    EvviLorApp.insights.clickedObjectIDsAfterSearch(
                                            eventName = EventName("filterRestaurantType suggestion"),
                                            queryID = QueryID(hit.queryID.raw),
                                            objectIDs = listOf(ObjectID(items.objectID.raw)),
                                            positions = listOf(index+1)
                                    )

                                    // Restaurant id and chain name joined by "_:_"
                                    items.run {
                                        // Uses the partner account id when there is one and the
                                        // object id otherwise; the selectedRestaurant observer
                                        // splits this string on "_:_".
                                        viewModel.selectedRestaurant("${partner.account?.id ?: objectID.toString()} _:_ ${chain_name}")
                                    }
                                }
                            }
                            is Result.Cinema -> {
                                SuggestionIndexAdapter.Item.Cinema(items) {

                                    EvviLorApp.insights.clickedObjectIDsAfterSearch(
                                            eventName = EventName("cinema suggestion"),
                                            queryID = QueryID(hit.queryID.raw),
                                            objectIDs = listOf(ObjectID(items.objectID.raw)),
                                            positions = listOf(index+1)
                                    )

                                    items.run{
                                        viewModel.selectedCinema(venue)
                                    }

                                }
                            }
                        }

                    }.also {
                        with(results) {
                            addAll(it)
                            add(Divider)
                        }
                    }
                }
            }
        }

        return results
    }

    /**
     * Only updates the empty flag; focus and the places fields are read from the current views by
     * the set defaults.
     */
    private val subscriptionSearchViewQueryIndex = { text: String? ->
        viewModel.searchViewState.set(indexIsEmpty = text.isNullOrEmpty())
    }

    /**
     * Only queries longer than two characters are sent to locationName. Shorter ones mark the
     * places box empty and send an empty name.
     */
    private val subscriptionSearchViewQueryPlaces = {text: String? ->
        val placesIsEmpty = requireView().findViewById<SearchView>(R.id.searchViewPlaces).query.length > 2

        if (placesIsEmpty) {
            val name = requireView().findViewById<SearchView>(R.id.searchViewPlaces).query.toString()
            viewModel.searchViewState.set(placesIsEmpty = text.isNullOrEmpty())
            viewModel.locationName(name)
        } else {
            viewModel.searchViewState.set(placesIsEmpty = true)
            viewModel.locationName("")
        }
        Unit
    }

    /**
     * Each default reads the live state of the two search views, so a caller passes only the field
     * that changed and the rest come from the screen as it is.
     */
    fun SubscriptionValue<SearchViewState>.set(
            indexIsEmpty: Boolean = requireView().findViewById<SearchView>(R.id.searchViewIndex).query.isNullOrEmpty(),
            indexHasFocus: Boolean = requireView().findViewById<SearchView>(R.id.searchViewIndex).hasFocus(),
            placesIsEmpty: Boolean = requireView().findViewById<SearchView>(R.id.searchViewPlaces).query.isNullOrEmpty(),
            placesHasFocus: Boolean = requireView().findViewById<SearchView>(R.id.searchViewPlaces).hasFocus()
    ) {
        value = SearchViewState(
                indexIsEmpty = indexIsEmpty,
                indexHasFocus = indexHasFocus,
                placesHasFocus = placesHasFocus,
                placesIsEmpty = placesIsEmpty
        )
    }

    /**
     * Always returns false, so this fragment never handles Back itself.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onResume() {
        // After leaving through a suggestion click, focus goes back to the index search box once
        // on return, and the flag is cleared so later resumes do not repeat it.
        if(MainActivity.isNavigateFromSuggesstionList) {
            view!!.findViewById<SearchView>(R.id.searchViewIndex).requestFocus()
            MainActivity.isNavigateFromSuggesstionList = false
        }
        super.onResume()

    }
}
