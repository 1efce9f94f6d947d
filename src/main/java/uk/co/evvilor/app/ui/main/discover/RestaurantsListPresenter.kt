/*
 * Holds the restaurant list and the last search state, and feeds a nested RecyclerView adapter
 * that shows a header at position 0 and one row per restaurant after it. applyRestaurants and
 * setTotalServerResultsCount fill the state first. When the adapter asks for the item count and
 * binds rows, it calls back into onBindRepositoryRowViewAtPosition, which pushes values into the
 * header or row view interfaces. The header's location prompt callbacks change permission or
 * dismissal state and then redraw the whole list. Search analytics go to MobileCore each time a
 * result count arrives.
 */
package uk.co.evvilor.app.ui.main.discover

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.adobe.marketing.mobile.MobileCore

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Offer
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.util.commonfunction

class RestaurantsListPresenter(
        val preferences: Preferences,
        val navigator: Navigator,
        private val discoverUtils: DiscoverUtils) {

    /**
     * While this is null, the header's location prompt is hidden and no permission request can be
     * built.
     */
    var location: Location? = null
    private var restaurants = emptyList<Restaurant>()

    private var totalServerResultsCount = 0
    private var searchString: String? = null
    private var locationCoordinates: android.location.Location? = null
    private var displayNoResultsEnabled = false
    private var locationSearchString: String? = null
    var isLocationButtonClicked: Boolean = false

    /**
     * The safe call makes this do nothing when location is null. Once a request is granted, the
     * callback sets the flag and redraws the list so the header is evaluated again.
     */
    private fun askForLocationPermission() {
        location?.buildLocationPermissionRequest {
            isLocationButtonClicked = true
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The dismissal is saved in preferences, so displayLocationEnabled returns false from then on.
     */
    private fun dismissLocationPopup() {
        MobileCore.trackAction(AnalyticsKeys.locErrorDescKey, mapOf(AnalyticsKeys.locErrorDescKey to "dismiss"))
        preferences.setLocationQuestionDismissed(true)
        adapter.notifyDataSetChanged()
    }

    private fun displayLocationEnabled(): Boolean {
        // The local copy lets the nullable property be smart-cast. The prompt shows only when
        // location is set, permission or the receiver is missing, the question has not been
        // dismissed and the last search returned results.
        val location = location
        return location != null && !location.hasLocationPermissionAndReceiverEnabled() && !preferences.isLocationQuestionDismissed() && totalServerResultsCount != 0
    }

    /**
     * from is the index where this page starts. With 20 held, from=10 and 5 new results, the list
     * keeps the first 10 and ends with 15. If from is 0 the list is cleared first. If from exceeds
     * the size it is clamped, so 8 held and from=10 keeps all 8. A negative from only appends.
     */
    fun applyRestaurants(restaurants: List<Restaurant>?, from: Int, location: android.location.Location?) {
        this.locationCoordinates = location
        val restaurantsLocal: List<Restaurant> = restaurants ?: emptyList()
        if (from == 0)
            this.restaurants = emptyList()
        if (from > 0){
            this.restaurants = this.restaurants.slice(0 until minOf(from, this.restaurants.size))
        }
        this.restaurants += restaurantsLocal
    }

    fun enableNoResultsMessage() {
        displayNoResultsEnabled = true
    }

    fun getRestaurantsCount(): Int {
        // The extra 1 is the header, so an empty list still gives one item.
        return restaurants.size + 1
    }

    class RestaurantsListRecyclerViewAdapter(val presenter: RestaurantsListPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return presenter.getRestaurantsCount()
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) HEADER else ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == HEADER) {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.restaurants_list_header, parent, false)
                RestaurantsListHeaderViewHolder(itemView)
            } else {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.restaurants_list_item, parent, false)
                RestaurantsListItemViewHolder(itemView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The holder is handed over as Any, and the presenter casts it to the header or row
            // interface based on the position.
            presenter.onBindRepositoryRowViewAtPosition(position, holder)
        }

    }

    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: Any) {
        if (position == 0) {
            val headerView = itemView as RestaurantsListHeaderView
            headerView.setInfo(
                    totalServerResultsCount,
                    displayNoResultsEnabled,
                    searchString,
                    locationSearchString,
                    displayLocationEnabled(),
                    {askForLocationPermission()},
                    {dismissLocationPopup()})
        } else {
            val view = itemView as RestaurantsListItemView
            // Subtracting 1 skips the header, so position 1 shows restaurants[0].
            val restaurant = restaurants[position - 1]
            // Each row needs at least one offer, and only the first offer is shown.
            if (restaurant.offers.isEmpty())
                throw RuntimeException("items without offers should be filtered out at this point!")
            val offer: Offer = restaurant.offers[0]
            view.setImageUrl(restaurant.primaryImage.href)
            view.setNameLabel(restaurant.name)
            if (preferences.getSearchType() == "Location" && preferences.getLocationSearchString().isNotEmpty()) {
                // The part after ':' holds the searched coordinates as "(lat,lng)"
                val latlang = (preferences.getLocationSearchString().split(":")[1]).trim().replace("(", "").replace(")", "")
                // This overwrites the coordinates given to applyRestaurants, and the stored value
                // stays in use for later rows. A string without ':' or ',' makes the index lookups
                // throw.
                locationCoordinates = commonfunction.createMockLocation(latlang.split(',')[0], latlang.split(',')[1])
            }
            view.setLocationLabel(discoverUtils.createDistanceString(restaurant, locationCoordinates))
            view.setDaysAvailableLabelLabel(discoverUtils.createAvailabilityString(offer.availability))
            view.setOfferName(offer.name ?: "")
            // For example, cuisines Italian and Pizza give "Italian | Pizza", and an empty list
            // gives an empty label.
            view.setCuisinesLabel(restaurant.cuisines.map { it.name }.joinToString(" | "))

            // The listener captures this row's restaurant, saves it as the current restaurant and
            // then navigates to the details view.
            view.setOnClickListener(object : RestaurantsListOnClickListener() {
                override fun clicked() {
                    preferences.setCurrentRestaurant(restaurant)
                    navigator.navigateTo("DISCOVER_DETAILS_VIEW")
                }
            })
        }
    }

    fun setTotalServerResultsCount(totalServerResultsCount: Int, searchString: String?, locationSearchString: String?) {
        // searchTried starts at -1, so the first call sends no analytics and only raises it to 0.
        // Later calls track search events when searchString is non-empty, and track zero results
        // whatever the search string.
        if (searchTried > -1) {
            if (searchString != null && searchString.isNotEmpty()) {
                val data: MutableMap<String, String> = HashMap()
                data[AnalyticsKeys.searchResultNumberKey] = totalServerResultsCount.toString()
                data[AnalyticsKeys.sitePageTypeKey] = AnalyticsKeys.siteCategoryDiscover
                data[AnalyticsKeys.siteSectionKey] = AnalyticsKeys.Value.siteSection
                MobileCore.trackAction(AnalyticsKeys.searchResultNumberKey, data)
                data.clear()
                data[AnalyticsKeys.restaurantSearchTermKey] = searchString
                data[AnalyticsKeys.eventSearch] = AnalyticsKeys.trueAndYes
                data[AnalyticsKeys.siteSectionKey] = AnalyticsKeys.Value.siteSection
                MobileCore.trackAction(AnalyticsKeys.eventSearch, data)
                // With one increment per call, searchTried first exceeds 1 on the fourth call, so
                // "search again" is tracked from then on.
                if (searchTried > 1) {
                    MobileCore.trackAction(AnalyticsKeys.searchAgainKey, mapOf(AnalyticsKeys.searchAgainKey to AnalyticsKeys.trueAndYes))
                }
            }
            if (totalServerResultsCount == 0) {
                MobileCore.trackAction(AnalyticsKeys.noSearchResultKey, mapOf(AnalyticsKeys.noSearchResultKey to AnalyticsKeys.trueAndYes))
            }
        }
        searchTried++
        this.totalServerResultsCount = totalServerResultsCount
        this.searchString = searchString
        this.locationSearchString = locationSearchString
    }

    /**
     * The adapter is created along with the presenter, and the location callbacks call
     * notifyDataSetChanged on it.
     */
    val adapter: RestaurantsListRecyclerViewAdapter = RestaurantsListRecyclerViewAdapter(this)

    companion object {
        // This lives in the companion, so one counter is shared by every presenter instance and
        // outlives any single one.
        var searchTried = -1
    }
}

/**
 * These are the view types returned by getItemViewType and checked in onCreateViewHolder.
 */
const val HEADER = 0
const val ITEM = 1
