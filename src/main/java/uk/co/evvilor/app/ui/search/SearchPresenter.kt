/*
 * Drives the search-suggestion screen. Text typed by the user starts a restaurant query against
 * the restaurant web service, a UK place query through Algolia Places, or both, depending on
 * searchToken. Each response becomes searchResult rows in its own list, and mergeAlgoliaWLSResult
 * rebuilds the combined list that the nested adapter shows, places first. Search settings live in
 * Preferences rather than in fields, so tapping a row or the search button writes them there and
 * then navigates. A request counter keeps the loading indicator up until every query in flight has
 * answered, and clearResultSet runs before each new search so stale rows and counters are dropped.
 */
package uk.co.evvilor.app.ui.search

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.algolia.instantsearch.searcher.SearcherPlaces
import com.algolia.search.client.ClientPlaces
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.places.Country
import com.algolia.search.model.places.PlaceLanguage
import com.algolia.search.model.places.PlacesQuery
import com.algolia.search.model.response.ResponseSearchPlacesMono
import com.algolia.search.model.search.Language

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.Response

import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.searchResult
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.ui.main.discover.DiscoverPresenter
import uk.co.evvilor.app.ui.main.discover.filters.AvailabilityFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.CuisinesFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.OtherFilterPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers


/**
 * Page boundary for canLoadMoreResults: another page is asked for only when the item count minus
 * one is a multiple of 100, for example at 101 items.
 */
const val PAGE_SIZE: Int = 100

class SearchPresenter(
    override var view: SearchContract.View,
    private val preferences: Preferences,
    val navigator: Navigator,
    private val schedulers: RxSchedulers,
    private val dcgWebServiceRestaurants: DcgWebServiceRestaurants,
    private val availabilityFilterPresenter: AvailabilityFilterPresenter,
    private val cuisinesFilterPresenter: CuisinesFilterPresenter,
    private val otherFilterPresenter: OtherFilterPresenter,
    private val restaurantsCache: RestaurantsCache
) : AbstractPresenter<SearchContract.View, SearchContract.Presenter>(), SearchContract.Presenter {

    /**
     * Backed by Preferences, like searchString, searchType and searchTypePage; nothing is kept in
     * the presenter, so a value set here outlives this presenter.
     */
    override var locationSearchString: String
        get() = preferences.locationSearchString
        set(string) {
            preferences.locationSearchString = string
        }

    /**
     * Chooses the sources: 1 queries restaurants only, 2 queries places only, and any other value
     * queries both (see applyRestaurants and mergeAlgoliaWLSResult).
     */
    override var searchToken: Int = 0

    private var displayNoResultsEnabled = false

    var restaurantsCount = 0

    private var isLoading: Boolean = false


    private var totalServerResultsCount = 0
    private var totalSearchString: String? = null

    /**
     * Number of queries that called showLoading and have not yet called hideLoading; the view's
     * spinner hides only when this gets back to 0.
     */
    private var requestIndex = 0

    /**
     * Latest place searcher, kept so the next place search can cancel it first.
     */
    private var placesSearcher: SearcherPlaces? = null

    var from = 0
    var location: Location? = null

    private var oldSearchString = ""
    /**
     * True only when the merged list holds exactly one place and no restaurants; the search button
     * then goes straight to that place.
     */
    var IsOnlyOneLocationinList = false

    /**
     * Restaurant rows from the web service, place rows from Algolia, and the merge that the
     * adapter shows; the first two are rebuilt on each response and the third by
     * mergeAlgoliaWLSResult.
     */
    private val Search_Restaurants_wls_api = arrayListOf<searchResult>()
    private val Search_Restaurants_algolia_api = arrayListOf<searchResult>()
    private val Search_Restaurants_Final = arrayListOf<searchResult>()


    override var searchString: String get() =
        preferences.searchString


        set(strSearcString) {
        preferences.searchString = strSearcString
    }

    override var searchType: String
        get() = preferences.searchType
        set(stringSearchType) {
            preferences.searchType = stringSearchType
        }

    override var searchTypePage: String get() =
        preferences.searchType_Page

        set(stringSearchType) {
        preferences.searchType_Page = stringSearchType
    }

    /**
     * itemCount comes from restaurantsCount, so that field must be updated before each
     * notifyDataSetChanged.
     */
    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = SearchSuggestionAdapter(this)

    /**
     * Last restaurant list from the web service; setCurrentRestaurantInPrefrences looks up the
     * tapped row here by id.
     */
    private var restaurants: List<Restaurant> = emptyList()

    /**
     * Text used by the next query; set by handleTextClear and read by applyRestaurants and
     * getListFromServerWithLocation.
     */
    private var tempSearchString = ""


    /**
     * Shared by all presenter instances: stringParamsTemp holds the filter string of the last
     * restaurant request, and restaurantSave holds the last response body.
     */
    companion object {
        @JvmStatic
        var stringParamsTemp = ""
        var restaurantSave: List<Restaurant>? = emptyList()
    }


    override fun start() = Unit

    override fun onViewReady() {
        location = view.location

    }

    /**
     * Fetches the first page again only when the filter string recorded here differs from the one
     * DiscoverPresenter recorded; equal strings leave the list as it is.
     */
    override fun loadRestaurantList() {
        val currentParamsString = stringParamsTemp
        val oldParamsString = DiscoverPresenter.stringParamsTemp
        if (currentParamsString != oldParamsString) {
            getListFromServer(from = 0, amount = PAGE_SIZE, hideLoader = false, hideExternalLoaderAfterFinished = false)

        }
    }

    /**
     * With 101 items, from is 100; canLoadMoreResults blocks this call while a request is running.
     */
    override fun onUserReachedEndOfList() {
        if (canLoadMoreResults()) {
            val restaurantsCount = adapter.itemCount
            getListFromServer(from = restaurantsCount - 1, amount = PAGE_SIZE, hideLoader = false, hideExternalLoaderAfterFinished = false)
        }
    }

    /**
     * Every call first empties all lists and resets the loading state. Non-blank text of at least
     * two characters then starts a new search. A single character such as "a" only hides the clear
     * icon and drops the one-location shortcut.
     */
    override fun handleTextClear(text: String) {

        clearResultSet()
        if (!text.isBlank() && text.length > 1) {
            view.showClearSearchIcon()

            tempSearchString = text
            applyRestaurants()
        } else {
            view.hideClearSearchIcon()
            tempSearchString = ""
            IsOnlyOneLocationinList = false

        }

    }

    /**
     * Accepts "Search", "Location" or "Both"; any other value changes nothing.
     */
    override fun resetSearchString(stringClear: String) {
        when (stringClear) {
            "Search" -> {

                preferences.searchString = ""

            }
            "Location" -> {
                preferences.locationSearchString = ""
            }
            "Both" -> {
                preferences.searchString = ""
                preferences.locationSearchString = ""
            }
        }
    }

    var oneLocationGeoCordinates = ""
    var oneLocationinSearchString = ""

    override fun isLocationSearchForSearchButton(): Boolean {
        return IsOnlyOneLocationinList
    }

    /**
     * Uses the place stored by mergeAlgoliaWLSResult; without IsOnlyOneLocationinList set, the
     * stored coordinates and name are empty strings.
     */
    override fun locationSearchOnSearchButton() {

        locationSearchAlgolia(latLong = oneLocationGeoCordinates, isFromSearchButton = true)
    }

    /**
     * Stores a location search in Preferences and opens the location screen; latLong is the
     * "lat/lng: (...)" string built in algoliaLocation. From the search button, the single place
     * name also becomes the search string; from a row click, the click handler has already written
     * it.
     */
    fun locationSearchAlgolia(latLong: String, isFromSearchButton: Boolean) {
        if (isFromSearchButton) {
            preferences.searchString = oneLocationinSearchString
        }
        preferences.searchType = "Location"
        preferences.locationSearchString = latLong
        navigator.navigateTo("LOCATION_VIEW")


    }

    /**
     * oldSearchString is set before any request, so getListFromServerWithLocation sees no change
     * and keeps from = 0. restaurantsCount is worked out at once, before any response, from the
     * list that handleTextClear just cleared, which gives -1; mergeAlgoliaWLSResult later replaces
     * it with the real size. Empty text requests nothing.
     */
    fun applyRestaurants() {
        oldSearchString = tempSearchString
        if (oldSearchString.isNotEmpty()) {
            // Only Restaurant Search
            if (searchToken == 1) {
                getListFromServer(from = 0, amount = PAGE_SIZE, hideLoader = false, hideExternalLoaderAfterFinished = false)
            } else if (searchToken == 2) {
                //Location Search
                getAlgoliaPlaceDetail()

            } else {
                // Both sources run side by side, so requestIndex reaches 2 and the spinner stays
                // until both have answered.
                getListFromServer(from = 0, amount = PAGE_SIZE, hideLoader = false, hideExternalLoaderAfterFinished = false)
                getAlgoliaPlaceDetail()

            }
            restaurantsCount = Search_Restaurants_Final.size
            if (restaurantsCount == 0)
                restaurantsCount = -1
        } else {
            restaurantsCount = -1
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * Queries Algolia Places for the current text, limited to the UK and to at most 5 hits. Any
     * earlier searcher is cancelled first so its late result cannot replace this one. Responses go
     * to algoliaLocation, and a non-null error only lowers the loading count.
     */
    fun getAlgoliaPlaceDetail() {
        val PlacesQueryObj = PlacesQuery(
            query = oldSearchString,
            countries = listOf(Country.UnitedKingdom),
            hitsPerPage = 5
        )
        placesSearcher?.cancel()
        var SearcherPlacesObj = SearcherPlaces(client, Language.English, PlacesQueryObj)
        placesSearcher = SearcherPlacesObj
        SearcherPlacesObj.cancel()
        showLoading()
        SearcherPlacesObj.searchAsync()
        SearcherPlacesObj.response.subscribe {
            algoliaLocation(it)
        }
        SearcherPlacesObj.error.subscribe {
            if (it != null) hideLoading()
        }
    }

    /**
     * Turns each place hit into a Location-type searchResult. Its name is the local name, then the
     * city (skipped when the hit is itself a city), then the first administrative area, then the
     * country, with United Kingdom shortened to UK. For example, a non-city hit with local name X,
     * city Y and area Z in the United Kingdom gives "X, Y, Z, UK". A hit that throws while being
     * read is logged and left out. A null response still clears the old place rows, lowers the
     * loading count and merges again.
     */
    private fun algoliaLocation(it: ResponseSearchPlacesMono?) {

        val digitList: List<PlaceLanguage>? =
            it?.hits
        val LocationListCount = digitList?.size
        Log.d("Search Time End", LocationListCount.toString())

        Search_Restaurants_algolia_api.clear()
        if (digitList != null) {
            if (digitList.size > 0) {
                for (i in 0..(digitList.size - 1)) {
                    try {
                        var fullAddress = ""
                        if (digitList[i].localNamesOrNull != null) {
                            fullAddress += digitList[i].localNames.first()
                        }
                        if (!digitList[i].isCity && digitList[i].cityOrNull != null && digitList[i].city.size > 0) {
                            fullAddress += ", " + digitList[i].city.first()
                        }
                        if (digitList[i].administrativeOrNull != null && digitList[i].administrative != null && digitList[i].administrative.size > 0) {
                            fullAddress += ", " + digitList[i].administrative.first()
                        }
                        if (digitList[i].countryOrNull != null) {
                            fullAddress += if (digitList[i].country == "United Kingdom") {
                                ", UK"
                            } else {
                                ", " + digitList[i].country
                            }
                        }

                        val fullGeoLocation = "lat/lng: (" + digitList[i].geolocation.first().latitude + "," + digitList[i].geolocation.first().longitude + ")"
                        val passResult = searchResult("Location", "", fullAddress, fullGeoLocation)
                        Search_Restaurants_algolia_api.add(passResult)
                    }
                    catch(e:Exception){
                        Log.d("Algolia Exception: ", e.toString())
                    }
                 }
            }
        }
        hideLoading()
        mergeAlgoliaWLSResult()
    }

    fun setTotalServerResultsCount(totalServerResultsCount: Int, searchString: String?) {
        this.totalServerResultsCount = totalServerResultsCount
        this.totalSearchString = searchString

    }

    /**
     * A null body counts as no restaurants; each restaurant becomes a Restaurant-type row carrying
     * its id and name, then the merged list is rebuilt.
     */
    fun applyRestaurantsinList(restaurants: List<Restaurant>?) {
        this.restaurants = restaurants ?: emptyList()
        Search_Restaurants_wls_api.clear()
        for (i in this.restaurants.indices) {

            val passResult = searchResult("Restaurant", this.restaurants[i].id, this.restaurants[i].name)

            Search_Restaurants_wls_api.add(passResult)

        }
        mergeAlgoliaWLSResult()
    }

    /**
     * Resets the lists, the shown count, the loading counter and flag, then calls stopDisposable
     * from the base presenter. Because requestIndex is already 0, the hideLoading call always
     * hides the spinner.
     */
    fun clearResultSet() {
        Search_Restaurants_algolia_api.clear()
        Search_Restaurants_wls_api.clear()
        Search_Restaurants_Final.clear()
        restaurantsCount = 0
        adapter.notifyDataSetChanged()
        requestIndex = 0
        hideLoading()
        isLoading = false
        stopDisposable()
    }

    /**
     * isLoading is set before the location lookup so canLoadMoreResults refuses paging in the
     * meantime. If view.location is null, the request goes out at once without coordinates;
     * otherwise it waits for the last-location callback.
     */
    private fun getListFromServer(from: Int, amount: Int, hideLoader: Boolean, hideExternalLoaderAfterFinished: Boolean) {
        isLoading = true
        if (!hideLoader) {
            showLoading()
        }
        view.location?.getLastLocation { location ->
            getListFromServerWithLocation(from, amount, location, hideLoader)
        } ?: getListFromServerWithLocation(from, amount, null, hideLoader)
    }

    /**
     * A text different from oldSearchString restarts at offset 0 and becomes the new
     * oldSearchString. The callbacks receive the caller's from, not fromIndex, so only a call with
     * from = 0 scrolls to the top.
     */
    private fun getListFromServerWithLocation(from: Int, amount: Int, location: android.location.Location?, hideLoader: Boolean) {
        val newSearchString = tempSearchString
        var fromIndex = from
        if (oldSearchString != newSearchString) {
            // It's a new search, request from the first result
            oldSearchString = newSearchString
            fromIndex = 0
        }
        val stringLocation = view.location?.toLocationString(location)

        // Built from the same filter values sent with the request, and kept in the companion for
        // the comparison in loadRestaurantList.
        var cacheParams = RestaurantsCache.convertParamsToString(
            cuisines = cuisinesFilterPresenter.toCommaSeparatedString(),
            chains = otherFilterPresenter.chainsAsCommaSeparatedString,
            offers = otherFilterPresenter.offersAsCommaSeparatedString,
            diners = otherFilterPresenter.partySize,
            daysAvailable = availabilityFilterPresenter.toCommaSeparatedString(),
            independent = otherFilterPresenter.independents,
            excludeDecember = availabilityFilterPresenter.isDecemberExcluded
        )
        stringParamsTemp = cacheParams
        val restaurants = emptyList<Restaurant>()
        addDisposable {
            dcgWebServiceRestaurants.restaurantList(
                offset = fromIndex,
                limit = 10,
                aroundLatLng = stringLocation,
                searchString = newSearchString,
                cuisines = cuisinesFilterPresenter.toCommaSeparatedString(),
                chains = otherFilterPresenter.chainsAsCommaSeparatedString,
                offers = otherFilterPresenter.offersAsCommaSeparatedString,
                diners = otherFilterPresenter.partySize,
                daysAvailable = availabilityFilterPresenter.toCommaSeparatedString(),
                independent = otherFilterPresenter.independents,
                excludeDecember = availabilityFilterPresenter.isDecemberExcluded
            )
                .applyUiSchedulers(schedulers)
                .subscribe(
                    { onSuccess(it, from, newSearchString, hideLoader) },
                    { onError(it, from > 0, from, restaurants, location, hideLoader) }
                )
        }
    }

    /**
     * A missing x-total header counts as 0. The body, even when null, replaces restaurantSave and
     * the restaurant rows before the status is checked, so a non-200 reply clears them and then
     * shows an error: 503 gives the server error, while 404 or a null response gives the general
     * network error.
     */
    private fun onSuccess(response: Response<List<Restaurant>>?, from: Int, currentSearchString: String, hideLoader: Boolean) {
        if (!hideLoader) {
            hideLoading()
        }
        isLoading = false

        val totalCount = response?.headers()?.get("x-total")?.toInt() ?: 0
        enableNoResultsMessage()
        setTotalServerResultsCount(totalCount, currentSearchString)



        restaurantSave = response?.body()


        applyRestaurantsinList(response?.body())
        if (from == 0) {
            view.scrollToTop()
        }

        val statusCode = response?.code()
        if (statusCode != 200) {
            if (statusCode in 500..599) {
                view.showServerError()
            } else {
                view.showGeneralNetworkError()
            }
        }
    }

    /**
     * Hides the loader and clears isLoading as onSuccess does. Connection and timeout messages
     * appear only for a first-page request (fromPaging means from > 0); other failures show
     * nothing.
     */
    private fun onError(
        throwable: Throwable,
        fromPaging: Boolean,
        from: Int,
        backupList: List<Restaurant>?,
        location: android.location.Location?,
        hideLoader: Boolean
    ) {
        enableNoResultsMessage()
        if (!hideLoader) {
            hideLoading()
        }
        isLoading = false
        if (!backupList.isNullOrEmpty() && from > 1) {
            restaurantSave = backupList
        }
        if (!fromPaging) {
            when (throwable) {
                is UnknownHostException -> view.showNoConnectionError()
                is SocketTimeoutException -> view.showTimeoutError()
            }
        }
        throwable.printStackTrace()
    }

    /**
     * Never goes below 0. With two queries running, the first to finish leaves 1 and the spinner
     * stays on; the second hides it.
     */
    private fun hideLoading() {
        if (requestIndex > 0) {
            requestIndex--
        }
        if (requestIndex == 0) {
            view.hideLoading()
        }
    }

    private fun showLoading() {
        requestIndex++
        view.showLoading()
    }

    fun enableNoResultsMessage() {
        displayNoResultsEnabled = true
    }

    /**
     * holder is cast to the row interface, which the adapter's SearchRestaurantsListItemViewHolder
     * implements. Positions past the end of the merged list are left unbound. Each bind replaces
     * the click listener, which reads the row's current text and the list entry at click time.
     */
    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: Any) {
        val row = itemView as SearchRestaurantsListItemView
        if (Search_Restaurants_Final.size > 0 && Search_Restaurants_Final.size > position) {
            row.suggestionValue = Search_Restaurants_Final[position].ResultName.toString()
            row.setSuggestionIcon(Search_Restaurants_Final[position].searchType.toString())
            row.setOnClickListener(object : SearchRestaurantsListOnClickListener() {
                override fun clicked() {
                    preferences.searchString = row.suggestionValue
                    if (Search_Restaurants_Final[position].searchType.toString() == "Restaurant") {
                        preferences.searchType = "Restaurant"
                        preferences.locationSearchString = ""
                        setCurrentRestaurantInPrefrences(Search_Restaurants_Final[position].searchid.toString())
                        navigator.navigateTo("DISCOVER_DETAILS_VIEW")
                    } else if (Search_Restaurants_Final[position].searchType.toString() == "Location") {
                        locationSearchAlgolia(latLong = Search_Restaurants_Final[position].geoLocation.toString(), isFromSearchButton = false)
                    }
                }
            })
        }
    }

    /**
     * Rebuilds the shown list: places first, then restaurants. searchToken 1 drops the places and
     * 2 drops the restaurants. Because the dropped list is also cleared, the one-location shortcut
     * can only trigger when places are included, and then Final[0] is that single place.
     * restaurantsCount is updated before notifyDataSetChanged so the adapter reads the new size.
     */
    fun mergeAlgoliaWLSResult() {
        Search_Restaurants_Final.clear()
        if (searchToken == 1) {
            Search_Restaurants_algolia_api.clear()
        } else {
            for (i in 0..Search_Restaurants_algolia_api.size - 1)
                Search_Restaurants_Final.add(Search_Restaurants_algolia_api[i])
        }
        if (searchToken == 2) {
            Search_Restaurants_wls_api.clear()
        } else {
            for (i in 0..(Search_Restaurants_wls_api.size - 1)) {
                Search_Restaurants_Final.add(Search_Restaurants_wls_api[i])
            }

        }
        if (Search_Restaurants_algolia_api.size == 1 && Search_Restaurants_wls_api.size == 0) {
            IsOnlyOneLocationinList = true
            oneLocationGeoCordinates = Search_Restaurants_Final[0].geoLocation.toString()
            oneLocationinSearchString = Search_Restaurants_Final[0].ResultName.toString()
        } else {
            IsOnlyOneLocationinList = false
            oneLocationGeoCordinates = ""
            oneLocationinSearchString = ""

        }

        restaurantsCount = Search_Restaurants_Final.size

        adapter.notifyDataSetChanged()
    }

    /**
     * Paging needs the count minus one to be above 1 and a multiple of PAGE_SIZE, with no request
     * running: 101 or 201 items pass, 100 or 150 do not.
     */
    private fun canLoadMoreResults(): Boolean {
        val currentResultsCount = adapter.itemCount
        val deltaToLoad = currentResultsCount - 1
        val isRequestableDelta = deltaToLoad > 1 && deltaToLoad % PAGE_SIZE == 0
        return isRequestableDelta && !isLoading
    }

    /**
     * single() throws unless exactly one restaurant in the last web-service list has this id, so
     * this relies on the tapped row coming from that list.
     */
    fun setCurrentRestaurantInPrefrences(restaurantid: String) {
        restaurants.filter { it.id == restaurantid }.single().also {
            preferences.currentRestaurant = it
        }

    }


    /**
     * Row count and binding both come from the presenter; every row uses the search_list layout.
     */
    class SearchSuggestionAdapter(val presenter: SearchPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = presenter.restaurantsCount
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = presenter.onBindRepositoryRowViewAtPosition(position, holder)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            SearchRestaurantsListItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.search_list, parent, false)
            )
    }

    /**
     * Places client used by every searcher that getAlgoliaPlaceDetail creates.
     */
    val client = ClientPlaces(ApplicationID("YOUR_ALGOLIA_APP_ID"), APIKey("YOUR_ALGOLIA_API_KEY"))

}
