/*
 * Loads the discover restaurant list page by page, combining a local cache, the restaurant web
 * service and three filter presenters. start shows any cached first page and decides whether to
 * fetch from the server, and it also preloads the cuisine, offer and chain lists the filters use.
 * Each list request builds a parameter string from the stored search and current filters, applies
 * the cached page for that key, then calls the service. The outcome goes to onSuccess or onError,
 * which update the list presenter, adapter, cache and view. A shared counter keeps the loading
 * overlay up while any request started through showLoading is pending, and isLoading blocks paging
 * while a list request runs.
 */
package uk.co.evvilor.app.ui.main.discover

import android.graphics.Bitmap
import android.location.Location

import androidx.recyclerview.widget.RecyclerView

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.Response

import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.network.ConnectionState
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.RestaurantsListWithLocation
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.main.discover.filters.AvailabilityFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.CuisinesFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.FilterAppliedListener
import uk.co.evvilor.app.ui.main.discover.filters.OtherFilterPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers


/**
 * Read by the fragment's scroll listener. It asks for a page once the last visible position is
 * within this many items of the end.
 */
const val LOAD_NEXT_PAGE_TRIGGER_OFFSET_FROM_THE_END = 2
/**
 * Used both as the request limit and by canLoadMoreResults to tell whether the last page came back
 * full.
 */
const val PAGE_SIZE = 20

class DiscoverPresenter(override var view: DiscoverContract.View,
                        private val schedulers: RxSchedulers,
                        private val dcgWebServiceRestaurants: DcgWebServiceRestaurants,
                        private val listPresenter: RestaurantsListPresenter,
                        private val availabilityFilterPresenter: AvailabilityFilterPresenter,
                        private val cuisinesFilterPresenter: CuisinesFilterPresenter,
                        internal val otherFilterPresenter: OtherFilterPresenter,
                        private val restaurantsCache: RestaurantsCache,
                        private val preferences: Preferences,
                        private val connectionState: ConnectionState)
    : AbstractPresenter<DiscoverContract.View, DiscoverContract.Presenter>(), DiscoverContract.Presenter, FilterAppliedListener {

    /**
     * Set to true when a list request starts and back to false in onSuccess or onError. While
     * true, no further page is requested.
     */
    private var isLoading = false

    /**
     * Count of pending operations that called showLoading. The overlay hides only when hideLoading
     * brings it back to 0.
     */
    private var requestIndex = 0

    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = listPresenter.adapter
    /**
     * Search text used by the previous list request. When the stored search differs from it, the
     * next request restarts at offset 0.
     */
    private var oldSearchString = ""

    /**
     * Registers this presenter as the filters' applied-listener, so onFilterApplied reloads the
     * list. It also gives the cuisine and other filters loaders that fetch their lists on demand.
     */
    init {

        availabilityFilterPresenter.filterAppliedListener = this
        cuisinesFilterPresenter.filterAppliedListener = this
        otherFilterPresenter.filterAppliedListener = this

        cuisinesFilterPresenter.setLoader {
            getCuisinesIfRequired({
                it.invoke()
            })
        }
        // Offers are fetched first and chains only after that succeeds, so the callback runs once
        // both lists are present. On an error the callback is not invoked.
        otherFilterPresenter.setLoader {
            getOffersIfRequired(onLoaded = {
                getChainsIfRequired(onLoaded = {
                    it.invoke()
                })
            })
        }
    }

    /**
     * Looks up the last location when a Location source exists, then continues with it. With no
     * source, it continues with a null location.
     */
    private fun tryToDisplayOfflineResults() {
        view.location?.getLastLocation {
            tryToDisplayOfflineResults(it)
        } ?: tryToDisplayOfflineResults(null)
    }

    private fun tryToDisplayOfflineResults(location: Location?) {
        val currentSearchString = preferences.searchString
        val availabilityFromServer = availabilityFilterPresenter.toCommaSeparatedString()
        val cuisinesFromServer = cuisinesFilterPresenter.toCommaSeparatedString()
        val independents = otherFilterPresenter.independents
        val partySize = otherFilterPresenter.partySize
        val offers = otherFilterPresenter.offersAsCommaSeparatedString

        // Cache key for page 0 under the stored search and current filters.
        val stringParams = RestaurantsCache.convertParamsToString(0, PAGE_SIZE, currentSearchString, cuisines = cuisinesFromServer,
                chains = otherFilterPresenter.chainsAsCommaSeparatedString, offers = offers, diners = partySize, daysAvailable = availabilityFromServer, independent = independents, excludeDecember = availabilityFilterPresenter.isDecemberExcluded)

        val url_nolocation = RestaurantsCache.convertParamsToString(cuisines = cuisinesFilterPresenter.toCommaSeparatedString(),
            chains = otherFilterPresenter.chainsAsCommaSeparatedString,
            offers = otherFilterPresenter.offersAsCommaSeparatedString, diners = otherFilterPresenter.partySize, daysAvailable = availabilityFilterPresenter.toCommaSeparatedString(), independent = otherFilterPresenter.independents, excludeDecember = availabilityFilterPresenter.isDecemberExcluded)

        // Filter-only parameters without paging, search or location, kept in the shared companion
        // field.
        stringParamsTemp = url_nolocation

        // Default empty list, so a failed cache read still reaches the decision step with nothing
        // to show.
        var listWithLocation = RestaurantsListWithLocation(emptyList(), null, 0)
        addDisposable {
            restaurantsCache.getResponseForRequest(stringParams)
                    .map {
                        listWithLocation = applyInitialOfflineList(it, 0, location, currentSearchString)
                    }
                    .compose {
                        applyUiSchedulers(it, schedulers)
                    }.subscribe({

                        continueStartWithOfflineResultsAndLocation(listWithLocation, location)

                    }, {
                        // On a cache error the location is passed as null. With results present
                        // and the network up, that counts as "moved", so a background refresh
                        // runs.
                        continueStartWithOfflineResultsAndLocation(listWithLocation, null)
                    })

        }
    }

    /**
     * Applies a cached list to the list presenter only for the first page and only when it is not
     * empty. The input is returned unchanged either way, so callers can keep it as a fallback.
     */
    private fun applyInitialOfflineList(listWithLocation: RestaurantsListWithLocation, from: Int,
                                        location: Location?, currentSearchString: String): RestaurantsListWithLocation {
        with(listWithLocation) {
            if (restaurants.isNotEmpty() && from == 0) {
                listPresenter.setTotalServerResultsCount(totalResultsOnServer ?: 0,
                        currentSearchString, preferences.locationSearchString)
                listPresenter.applyRestaurants(restaurants, from, location)
            }
        }
        return listWithLocation
    }

    /**
     * The adapter count minus one is treated as the number of restaurants. Example: 21 gives 20,
     * and 20 % 20 == 0, so the next page is allowed. 35 gives 34, whose remainder 14 marks a
     * partial last page, so no more is loaded.
     */
    private fun canLoadMoreResults(): Boolean {
        val numberOfItemsAvailable = adapter.itemCount - 1
        return numberOfItemsAvailable > 1 && numberOfItemsAvailable % PAGE_SIZE == 0 && !isLoading
    }

    /**
     * Determines whether to get the list of restaurants from the server
     */
    private fun continueStartWithOfflineResultsAndLocation(listWithLocation: RestaurantsListWithLocation,
                                                           location: Location?) {
        //if there are no offline results available
        if (listWithLocation.restaurants.isEmpty() && connectionState.isNetworkAvailable) {
            // Nothing cached and online, so a first page is fetched with the overlay shown.
            getListFromServer()
        } else if (listWithLocation.restaurants.isNotEmpty()
                && ((location != null && listWithLocation.location != null && (location.distanceTo(listWithLocation.location)> 1609.344)) || (location == null) || listWithLocation.location==null)
                && connectionState.isNetworkAvailable) {
            adapter.notifyDataSetChanged()
            //If location has changed more than a mile since the last refresh
            //Refresh in the background of the current results
            getListFromServer(hideLoader = true)
        } else {
            // Reached when offline, or when the cached results were stored within a mile of the
            // current location. No request is made, and only the no-results message is enabled.
            listPresenter.enableNoResultsMessage()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every callback defaults to doing nothing, so start can call this without touching the
     * loading counter.
     */
    private fun getChains(onStartLoading: () -> Unit = {},
                          onLoaded: () -> Unit = {},
                          onError: () -> Unit = {}) {
        onStartLoading.invoke()
        addDisposable {
            dcgWebServiceRestaurants.chainList()
                    .compose { applyUiSchedulers(it, schedulers) }
                    .subscribe({
                        otherFilterPresenter.setChainsList(it)
                        onLoaded.invoke()
                    }, {
                        onErrorFilters(it)
                        onError.invoke()
                    })
        }
    }

    /**
     * If chains are already present, onLoaded runs at once. Offline, onError runs without a
     * request. Otherwise the fetch is wrapped in showLoading and hideLoading so the counter stays
     * balanced.
     */
    internal fun getChainsIfRequired(onLoaded: () -> Unit = {},
                                     onError: () -> Unit = {}) {
        if (!otherFilterPresenter.hasChains()) {
            if (!connectionState.isNetworkAvailable) {
                onError.invoke()
            } else {
                getChains(onStartLoading = {
                    showLoading()
                }, onLoaded = {
                    hideLoading()
                    onLoaded.invoke()
                }, onError = {
                    hideLoading()
                    onError.invoke()
                })
            }
        } else {
            onLoaded.invoke()
        }
    }

    private fun getCuisines(onStartLoading: () -> Unit = {},
                            onLoaded: () -> Unit = {},
                            onError: () -> Unit = {}) {
        onStartLoading.invoke()
        addDisposable {
            dcgWebServiceRestaurants.cuisineList()
                    .compose { applyUiSchedulers(it, schedulers) }
                    .subscribe({
                        cuisinesFilterPresenter.setFromCuisineList(it)
                        onLoaded.invoke()
                    }, {
                        onErrorFilters(it)
                        onError.invoke()
                    })
        }
    }

    /**
     * A count of 0 or 1 cuisine items is treated as not loaded and triggers a fetch. Otherwise the
     * callback runs immediately.
     */
    private fun getCuisinesIfRequired(onLoaded: () -> Unit = {},
                                      onError: () -> Unit = {}) {
        if (cuisinesFilterPresenter.itemsCount <= 1) {
            if (!connectionState.isNetworkAvailable) {
                onError.invoke()
            } else {
                getCuisines(onStartLoading = {
                    showLoading()
                }, onLoaded = {
                    hideLoading()
                    onLoaded.invoke()
                }, onError = {
                    hideLoading()
                    onError.invoke()
                })
            }
        } else {
            onLoaded.invoke()
        }
    }

    /**
     * isLoading is set before the location lookup, so scroll events during the lookup cannot start
     * a second page. hideLoader skips the overlay for background and pull-to-refresh loads.
     */
    private fun getListFromServer(from: Int = 0,
                                  pageSize: Int = PAGE_SIZE,
                                  hideLoader: Boolean = false,
                                  hideExternalLoaderAfterFinished: Boolean = false) {
        isLoading = true
        if (!hideLoader) {
            showLoading()
        }
        view.location?.getLastLocation {
            getListFromServerWithLocation(from, pageSize, it, hideLoader, hideExternalLoaderAfterFinished)
        } ?: getListFromServerWithLocation(from, pageSize, null, hideLoader, hideExternalLoaderAfterFinished)
    }

    private fun getListFromServerWithLocation(from: Int,
                                              pageSize: Int,
                                              location: Location?,
                                              hideLoader: Boolean,
                                              hideExternalLoaderAfterFinished: Boolean) {

        var currentSearchString = preferences.searchString
        val currentSearchStringPrint = currentSearchString
        // A changed search always restarts at the first page. Example: from = 40 with a new search
        // text gives fromIndex 0, and the new text is remembered.
        val fromIndex = if (oldSearchString != currentSearchString) {
            oldSearchString = currentSearchString
            0
        } else {
            from
        }
        var locationString = view.location?.toLocationString(location)
        // When a location search is stored, the text search is dropped and the location text after
        // the first ":" is used with brackets removed. Example: "Near: (51.5,-0.1)" becomes
        // "51.5,-0.1".
        if(currentSearchString.isNotEmpty() && preferences.locationSearchString.isNotEmpty()){
            locationString = preferences.locationSearchString
            currentSearchString = ""

            locationString = locationString.split(":")[1].trim()
                .replace("(","")
                .replace(")","")
        }

        val availabilityFromServer = availabilityFilterPresenter.toCommaSeparatedString()
        val cuisinesFromServer = cuisinesFilterPresenter.toCommaSeparatedString()
        val independents = otherFilterPresenter.independents
        val partySize = otherFilterPresenter.partySize
        val offers = otherFilterPresenter.offersAsCommaSeparatedString

        // Cache key for this page. It uses fromIndex and the possibly cleared search text, and
        // contains no location.
        val stringParams = RestaurantsCache.convertParamsToString(fromIndex, pageSize, currentSearchString, cuisines = cuisinesFromServer,
                chains = otherFilterPresenter.chainsAsCommaSeparatedString, offers = offers, diners = partySize, daysAvailable = availabilityFromServer, independent = independents, excludeDecember = availabilityFilterPresenter.isDecemberExcluded)

        //filter-only parameters
        val url_nolocation = RestaurantsCache.convertParamsToString(cuisines = cuisinesFilterPresenter.toCommaSeparatedString(),
            chains = otherFilterPresenter.chainsAsCommaSeparatedString,
            offers = otherFilterPresenter.offersAsCommaSeparatedString, diners = otherFilterPresenter.partySize, daysAvailable = availabilityFilterPresenter.toCommaSeparatedString(), independent = otherFilterPresenter.independents, excludeDecember = availabilityFilterPresenter.isDecemberExcluded)

        stringParamsTemp = url_nolocation


        // Cached page kept for onError to reapply if the network call fails.
        var backupOfflineList = emptyList<Restaurant>()
        // The cache is read first and its page applied, and the network request starts only after
        // that read succeeds.
        addDisposable {
            restaurantsCache.getResponseForRequest(stringParams)
                    .map {
                        backupOfflineList = applyInitialOfflineList(it, fromIndex, location, currentSearchString).restaurants
                    }
                    .compose {
                        applyUiSchedulers(it, schedulers)
                    }
                .subscribe({

                    addDisposable {
                        dcgWebServiceRestaurants.restaurantList(
                            offset = fromIndex,
                            limit = pageSize,
                            searchString = currentSearchString,
                            aroundLatLng = locationString,
                            cuisines = cuisinesFilterPresenter.toCommaSeparatedString(),
                            chains = otherFilterPresenter.chainsAsCommaSeparatedString,
                            offers = otherFilterPresenter.offersAsCommaSeparatedString,
                            diners = otherFilterPresenter.partySize,
                            daysAvailable = availabilityFilterPresenter.toCommaSeparatedString(),
                            independent = otherFilterPresenter.independents,
                            excludeDecember = availabilityFilterPresenter.isDecemberExcluded
                        )
                            .compose {
                                applyUiSchedulers(it, schedulers)
                            }
                                .subscribe({ response ->

                                    onSuccess(stringParams, response, fromIndex, currentSearchStringPrint,
                                            locationString, location, hideLoader, hideExternalLoaderAfterFinished)

                                }, {
                                    onError(it, fromIndex > 0, fromIndex, backupOfflineList, location, hideLoader, hideExternalLoaderAfterFinished)
                                })
                    }

                    }, {
                        // A failed cache read skips the network call entirely and is handled as a
                        // failed request.
                        onError(it, fromIndex > 0, fromIndex, backupOfflineList, location, hideLoader, hideExternalLoaderAfterFinished)
                    })
        }
    }

    private fun getOffers(onStartLoading: () -> Unit = {},
                          onLoaded: () -> Unit = {},
                          onError: () -> Unit = {}) {
        onStartLoading.invoke()
        addDisposable {
            dcgWebServiceRestaurants.offerList()
                    .compose { applyUiSchedulers(it, schedulers) }
                    .subscribe({
                        otherFilterPresenter.setOffersList(it)
                        onLoaded.invoke()
                    }, {
                        onErrorFilters(it)
                        onError.invoke()
                    })
        }
    }

    /**
     * Same pattern as getChainsIfRequired, but checks whether offers are present.
     */
    private fun getOffersIfRequired(onLoaded: () -> Unit = {},
                                    onError: () -> Unit = {}) {
        if (!otherFilterPresenter.hasOffers()) {
            if (!connectionState.isNetworkAvailable) {
                onError.invoke()
            } else {
                getOffers(onStartLoading = {
                    showLoading()
                }, onLoaded = {
                    hideLoading()
                    onLoaded.invoke()
                }, onError = {
                    hideLoading()
                    onError.invoke()
                })
            }
        } else {
            onLoaded.invoke()
        }
    }

    /**
     * Example: cuisines and offers loading together raise the counter to 2. The first to finish
     * lowers it to 1, and the overlay hides only when the second finishes.
     */
    private fun hideLoading() {
        requestIndex--
        if (requestIndex == 0) {
            view.hideLoading()
        }
    }

    /**
     * Clears the loading state the same way onSuccess does, so the overlay and refresh indicator
     * never stay up after a failure.
     */
    private fun onError(throwable: Throwable, fromPaging: Boolean, fromIndex: Int,
                        backupList: List<Restaurant>?, location: Location?, hideLoader: Boolean,
                        hideExternalLoaderAfterFinished: Boolean) {
        listPresenter.enableNoResultsMessage()
        if (!hideLoader) {
            hideLoading()
        }
        if (hideExternalLoaderAfterFinished) {
            view.hideExternalLoader()
        }
        isLoading = false
        backupList?.let {
            // The cached page is reapplied only when it is non-empty and fromIndex is above 1,
            // which means only for later pages.
            if (it.isNotEmpty() && fromIndex > 1) {
                listPresenter.applyRestaurants(it, fromIndex, location)
                adapter.notifyDataSetChanged()
            }
        }
        // Page requests fail silently. A first-page failure shows a message only for an unknown
        // host or a timeout, and every other error is just logged.
        if (!fromPaging) {
            if (throwable is UnknownHostException) {
                view.showNoConnectionError()
            } else if (throwable is SocketTimeoutException) {
                view.showTimeoutError()
            }
        }
        throwable.printStackTrace()
    }

    private fun onErrorFilters(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Applies a server page and stores it in the cache. The list is applied even for a non-200
     * response, and an error message is shown afterwards.
     */
    private fun onSuccess(params: String, response: Response<List<Restaurant>>?, from: Int,
                          currentSearchString: String, locationString: String?, location: Location?,
                          hideLoader: Boolean, hideExternalLoaderAfterFinished: Boolean) {
        if (!hideLoader) {
            hideLoading()
        }
        if (hideExternalLoaderAfterFinished) {
            view.hideExternalLoader()
        }
        isLoading = false
        // The total comes from the x-total header. A missing header or response counts as 0.
        val total = response?.headers()?.get("x-total")?.toInt()
        listPresenter.enableNoResultsMessage()
        listPresenter.setTotalServerResultsCount(total ?: 0, currentSearchString, preferences.locationSearchString)
        listPresenter.applyRestaurants(response?.body(), from, location)
        adapter.notifyDataSetChanged()

        response?.body()?.let {
            addDisposable {
                // Written on the io scheduler without waiting. The key, the location string and
                // whether this is the first page are passed along.
                restaurantsCache.add(params, it, from == 0, locationString, total ?: 0)
                        .subscribeOn(schedulers.io)
                        .subscribe()
            }
        }
        // Only a first page jumps back to the top. Appended pages keep the scroll position.
        if (from == 0) {
            view.scrollToTop()
        }
        // Any status other than 200 shows an error after the list update. Example: 503 falls in
        // 500..599 and shows the server error, while 404 or a null response shows the general
        // network error.
        if (response?.code() != 200) {
            val code = response?.code()
            if (code != null && IntRange(500, 599).contains(code)) {
                view.showServerError()
            } else {
                view.showGeneralNetworkError()
            }
        }
    }

    /**
     * Every call must be matched by one hideLoading, otherwise the counter never returns to 0 and
     * the overlay stays visible.
     */
    private fun showLoading() {
        requestIndex++
        view.showLoading()
    }

    private fun updateFilterButtons() {
        view.updateAvailabilityFilterButton(!availabilityFilterPresenter.isClear)
        view.updateCuisinesFilterButton(!cuisinesFilterPresenter.isClear)
        view.updateOtherFilterButton(!otherFilterPresenter.isClear())
    }

    override val partnerLogo: Bitmap? get() {
        return preferences.getpartnetlogo()
    }

    override val searchString: String get() {
        return preferences.searchString
    }

    /**
     * The availability filter needs no server list, so its overlay opens at once.
     */
    override fun onAvailabilityFilterPressed() {
        view.showFilter(availabilityFilterPresenter, false)
    }

    /**
     * The overlay opens either way. The error flag is true when the cuisine list is missing and
     * could not be fetched.
     */
    override fun onCuisinesFilterPressed() {
        getCuisinesIfRequired(onLoaded = {
            view.showFilter(cuisinesFilterPresenter, false)
        }, onError = {
            view.showFilter(cuisinesFilterPresenter, true)
        })
    }

    /**
     * Called by any filter presenter through the listener set in init. The button states are
     * refreshed first, then a full first page is reloaded with the overlay.
     */
    override fun onFilterApplied() {
        updateFilterButtons()
        getListFromServer()
    }

    /**
     * Offers must be present before chains are checked. A failure at either step opens the overlay
     * in error mode.
     */
    override fun onOtherFilterPressed() {
        getOffersIfRequired(onLoaded = {
            getChainsIfRequired(onLoaded  = {
                view.showFilter(otherFilterPresenter, false)
            }, onError = {
                view.showFilter(otherFilterPresenter, true)
            })
        }, onError = {
            view.showFilter(otherFilterPresenter, true)
        })
    }

    /**
     * Filter state is reloaded from storage before the buttons are redrawn. A pending
     * location-button press triggers one refresh, and the flag is then cleared so it is not
     * repeated.
     */
    override fun onResume() {
        availabilityFilterPresenter.reload()
        cuisinesFilterPresenter.reload()
        otherFilterPresenter.reload()
        updateFilterButtons()

        if(listPresenter.isLocationButtonClicked){
            refreshFromServer()
            listPresenter.isLocationButtonClicked = false
        }

    }

    override fun onSearchBoxPressed() {
        if (connectionState.isNetworkAvailable) {
            view.navigateTo("SEARCH_VIEW")
        } else {
            view.showNoConnectionError()
        }
    }

    /**
     * The offset is the restaurant count, from the same itemCount - 1 rule as canLoadMoreResults.
     * Example: itemCount 21 requests from 20.
     */
    override fun onUserReachedEndOfList() {
        if (canLoadMoreResults()) {
            getListFromServer(adapter.itemCount - 1)
        }
    }

    /**
     * Hands the view's Location source to the list presenter.
     */
    override fun onViewReady() {
        listPresenter.location = view.location
    }

    /**
     * Used by pull-to-refresh. The overlay is skipped and the swipe indicator is hidden when the
     * request finishes.
     */
    override fun refreshFromServer() {
        getListFromServer(hideLoader = true, hideExternalLoaderAfterFinished = true)
    }

    /**
     * Clears the text search, the location search and both search-type preferences, then reloads.
     * A previously non-empty search now differs from oldSearchString, so the reload starts at
     * offset 0.
     */
    override fun resetSearchString() {
        preferences.searchString = ""
        preferences.locationSearchString = ""
        preferences.searchType = ""
        preferences.searchType_Page = ""
        getListFromServer()
    }

    /**
     * Storing the text before loading means getListFromServerWithLocation sees the change and
     * resets the offset to 0.
     */
    override fun search(searchString: String) {
        preferences.searchString = searchString
        getListFromServer()
    }

    /**
     * Cached results are shown first. The three filter lists are preloaded with empty callbacks,
     * so they do not affect the loading counter.
     */
    override fun start() {
        tryToDisplayOfflineResults()
        getCuisines()
        getOffers()
        getChains()
    }

    companion object {

        /**
         * Shared filter-only parameter string, overwritten by every offline load and list request.
         * Reading it before either has run throws UninitializedPropertyAccessException.
         */
        @JvmStatic lateinit var stringParamsTemp: String
    }
}
