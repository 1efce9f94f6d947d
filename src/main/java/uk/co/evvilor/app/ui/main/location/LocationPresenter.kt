/*
 * Loads location suggestions and geocodes through the location service and passes the results to
 * the view on the UI schedulers. Each request's subscription is handed to addDisposable. A geocode
 * request calls stopDisposable first. Suggestions reach the view as a list of address strings. A
 * geocode result sends the first match's coordinates and address to the view, and every success,
 * empty or failure path hides the loading indicator.
 */
package uk.co.evvilor.app.ui.main.location

import android.util.Log
import io.reactivex.Single
import uk.co.evvilor.app.model.location.LocationGeocodeResponse
import uk.co.evvilor.app.model.location.LocationSuggestionsResponse
import uk.co.evvilor.app.network.DcgLocationService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class LocationPresenter(override var view: LocationContract.View,
                        private val preferences: Preferences,
                        private val schedulers: RxSchedulers,
                        private val dcgLocationService: DcgLocationService) : AbstractPresenter<LocationContract.View, LocationContract.Presenter>(), LocationContract.Presenter {

    override fun start() {
        //Not used...
    }

    override fun getLocationResult(strSearchString: String) {

        // The lambda must return the Disposable so that addDisposable can keep track of the
        // subscription.
        addDisposable {

            val singleValue: Single<LocationSuggestionsResponse> = dcgLocationService.getLocationSuggestions(strSearchString, 10)

            singleValue
                    .applyUiSchedulers(schedulers)//applying the schedulers
                    .subscribe({ onLocationSuccess(it) }, { onLocationFailure(it) })
                    .also { return@addDisposable it }
        }
    }

    private fun onLocationSuccess(locationSuggestionsResponse: LocationSuggestionsResponse) {
        // The strings keep the same order as the response's results.
        var suggestions: ArrayList<String> = arrayListOf()

        val iterator = locationSuggestionsResponse.results.iterator()
        while (iterator.hasNext()) {
            suggestions.add(iterator.next().formattedAddress.toString())
        }

        // If there are no results, the view gets an empty list.
        view.setLocationResult(suggestions)
        Log.i("LocationPresenter", locationSuggestionsResponse.toString())
    }

    /**
     * A failed search is only logged, so the view's current suggestions and loading state stay as
     * they were.
     */
    private fun onLocationFailure(throwable: Throwable) {
        Log.i("LocationPresenter", throwable.toString())
    }

    override fun getLocationGeoCode(locationName: String) {

        // Before this lookup is added, stopDisposable is called on the presenter's tracked
        // subscriptions.
        stopDisposable()
        addDisposable {

            val singleValue: Single<LocationGeocodeResponse> = dcgLocationService.getLocationGeocode(locationName, 10)

            singleValue
                    .applyUiSchedulers(schedulers)//applying the schedulers
                    .subscribe({ onGeoCodeSuccess(it) }, { onGeoCodeFailure(it) })
                    .also { return@addDisposable it }
        }
    }

    private fun onGeoCodeSuccess(locationGeocodeResponse: LocationGeocodeResponse) {

        // No match for the location: just stop the loading indicator
        if (locationGeocodeResponse.results.isEmpty()) {
            view.showLoading(false)
            Log.i("LocationPresenter", locationGeocodeResponse.toString())
            return
        }

        // Only the first result is used, and lat and lng are null if geometry or location is
        // missing.
        val lat: Double? = locationGeocodeResponse.results[0].geometry?.location?.lat
        val lng: Double? = locationGeocodeResponse.results[0].geometry?.location?.lng
        val formattedAddress = locationGeocodeResponse.results[0].formattedAddress

        // If only lat is present, for example, the view gets no coordinates, but the loading
        // indicator still stops below.
        if (lat != null && lng != null) {
            view.setLocationGeoCode(lat, lng, formattedAddress)
        }
        view.showLoading(false)
        Log.i("LocationPresenter", locationGeocodeResponse.toString())
    }

    /**
     * Unlike search failures, a geocode failure must clear the loading indicator.
     */
    private fun onGeoCodeFailure(throwable: Throwable) {
        view.showLoading(false)
        Log.i("LocationPresenter", throwable.toString())
    }
}
