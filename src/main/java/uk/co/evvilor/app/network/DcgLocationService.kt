/*
 * Retrofit calls that send a free-text query to the place suggestion and geocode endpoints, each
 * returning one parsed response.
 */
package uk.co.evvilor.app.network

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import uk.co.evvilor.app.model.location.LocationGeocodeResponse
import uk.co.evvilor.app.model.location.LocationSuggestionsResponse

interface DcgLocationService {

    /**
     * Fetches location suggestions.
     */
    @GET("geo/place/suggestions")
    fun getLocationSuggestions(
        @Query("q") queryString: String,
        @Query("limit") resultLimit: Int = 10
    ): Single<LocationSuggestionsResponse>

    /**
     * Takes the same query and limit parameters as the suggestions call; when a Kotlin caller
     * omits resultLimit, both calls send 10.
     */
    @GET("geo/place/geocode")
    fun getLocationGeocode(
        @Query("q") queryString: String,
        @Query("limit") resultLimit: Int = 10
    ): Single<LocationGeocodeResponse>
}
