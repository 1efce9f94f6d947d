/*
 * Retrofit calls to the restaurant service that return restaurants, brands, chains, cuisines and
 * offers, either as lists or as single items by id. List calls emit through Observable and lookups
 * through Single. Only restaurantList wraps its body in Response, so its callers can read the
 * status and headers. Retrofit drops any nullable parameter left null, so callers send only the
 * filters they set.
 */
package uk.co.evvilor.app.network

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.evvilor.app.model.Brand
import uk.co.evvilor.app.model.Chain
import uk.co.evvilor.app.model.Cuisine
import uk.co.evvilor.app.model.Offer
import uk.co.evvilor.app.model.Restaurant

interface DcgWebServiceRestaurants {

    /**
     * Pages with offset and limit, 100 per page by default; the two headers are left out when
     * null, and Boolean filters are sent as true or false.
     */
    @GET("restaurant-service-proxy/v3/restaurant")
    fun restaurantList(
        @Header("X-Geo-IP") xGeoIP: String? = null,
        @Header("X-Forwarded-For") xForwardedFor: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 100,
        @Query("searchString") searchString: String? = null,
        @Query("restaurantName") restaurantName: String? = null,
        @Query("aroundLatLng") aroundLatLng: String? = null,
        @Query("geoFromIp") geoFromIp: Int? = null,
        @Query("distance") distance: String? = null,
        @Query("cuisines") cuisines: String? = null,
        @Query("chains") chains: String? = null,
        @Query("offers") offers: String? = null,
        @Query("diners") diners: Int? = null,
        @Query("updatedSince") updatedSince: String? = null,
        @Query("daysAvailable") daysAvailable: String? = null,
        @Query("independent") independent: Boolean? = null,
        @Query("excludeDecember") excludeDecember: Boolean? = null
    ): Observable<Response<List<Restaurant>>>

    /**
     * includeDeleted defaults to 1, so deleted restaurants are requested unless a caller passes
     * another value or null.
     */
    @GET("restaurant-service-proxy/v3/restaurant/{id}")
    fun restaurantById(
        @Path("id") id: String,
        @Query("includeDeleted") includeDeleted: Int? = 1
    ): Single<Restaurant>

    @GET("restaurant-service-proxy/v3/brand")
    fun brandList(): Observable<List<Brand>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under
     * restaurant-service-proxy/v3 like the list calls; the same holds for the other by-id calls
     * below.
     */
    @GET("/brand/{id}")
    fun brandById(@Path("id") id: String): Single<Brand>

    @GET("restaurant-service-proxy/v3/chain")
    fun chainList(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 100,
        @Query("updatedSince") updatedSince: String? = null
    ): Observable<List<Chain>>

    @GET("/chain/{id}")
    fun chainById(@Path("id") id: String): Single<Chain>

    @GET("restaurant-service-proxy/v3/cuisine")
    fun cuisineList(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 100,
        @Query("updatedSince") updatedSince: String? = null
    ): Observable<List<Cuisine>>

    @GET("/cuisine/{id}")
    fun cuisineById(@Path("id") id: String): Single<Cuisine>

    @GET("restaurant-service-proxy/v3/offer")
    fun offerList(): Observable<List<Offer>>

    @GET("/offer/{id}")
    fun offerById(@Path("id") id: String): Single<Offer>
}
