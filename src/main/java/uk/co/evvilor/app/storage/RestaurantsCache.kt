/*
 * Caches restaurant search results in a Room table keyed by a request string. Each row holds the
 * list as Gson JSON, the search location and the server total. Writes and reads are wrapped in
 * RxJava Completable or Single, so no query runs until subscribed. Adding a new search clears the
 * table first.
 */
package uk.co.evvilor.app.storage

import android.content.Context
import android.location.Location
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Single
import uk.co.evvilor.app.model.Restaurant

class RestaurantsCache(context: Context) {

    companion object {
        const val DATABASE_NAME = "request_response_with_location_and_title"

        /**
         * Joins all eleven values with commas in a fixed order; nulls become the text "null". For
         * example, offset 0, limit 100, searchString "thai", excludeDecember false and the rest
         * null give "0,100,thai,null,null,null,null,null,null,null,false".
         */
        fun convertParamsToString(
            offset: Int = 0,
            limit: Int = 100,
            searchString: String? = null,
            distance: String? = null,
            cuisines: String? = null,
            chains: String? = null,
            offers: String? = null,
            diners: Int? = null,
            daysAvailable: String? = null,
            independent: Boolean? = null,
            excludeDecember: Boolean?
        ): String {
            return offset.toString() + "," + limit.toString() + "," + searchString.toString() + "," + distance.toString() + "," + cuisines.toString() + "," + chains.toString() + "," + offers.toString() + "," + diners.toString() + "," + daysAvailable.toString() + "," + independent.toString() + "," + excludeDecember.toString()
        }
    }

    private val database =
        Room.databaseBuilder(
            context, //context
            RequestResponseDatabase::class.java, //database class (in the same package)
            DATABASE_NAME //database name
        ).build() //creating an instance of it

    private val gson = Gson()

    /**
     * andThen runs the clear strictly before the insert, so the clear cannot remove the row just
     * written.
     */
    private fun addNew(
        key: String,
        value: String,
        aroundLatLon: String?,
        totalResultsOnServer: Int
    ): Completable =
        Completable.fromAction { database.requestResponseDao().clear() }
            .andThen(
                Completable.fromAction {
                    database.requestResponseDao().insert(
                        RestaurantsRequestResponseModel(
                            key,
                            value,
                            aroundLatLon,
                            totalResultsOnServer
                        )
                    )
                }
            )

    /**
     * An empty response string, as made for a cache miss, maps to an empty list with null location
     * and total.
     */
    private fun fromRequestResponseModelToRestaurantListWithLocation(model: RestaurantsRequestResponseModel): RestaurantsListWithLocation {
        // The anonymous TypeToken keeps the List<Restaurant> generic type, so Gson builds
        // Restaurant objects.
        val type = object : TypeToken<List<Restaurant>>() {}.type
        return if (model.response.isEmpty())
            RestaurantsListWithLocation(
                restaurants = emptyList(),
                location = null,
                totalResultsOnServer = null
            )
        else
            RestaurantsListWithLocation(
                restaurants = gson.fromJson(model.response, type),
                location = locationStringToLocation(model.aroundLatLon),
                totalResultsOnServer = model.totalResultsOnServer
            )
    }

    /**
     * "51.5,-0.12" gives latitude 51.5 and longitude -0.12; null or a part count other than two
     * gives null, and a non-numeric part throws.
     */
    private fun locationStringToLocation(locationString: String?): Location? {
        if (locationString == null)
            return null
        val latAndLon = locationString.split(',')
        if (latAndLon.size != 2)
            return null
        val location = Location("")
        location.latitude = latAndLon[0].toDouble()
        location.longitude = latAndLon[1].toDouble()
        return location

    }

    /**
     * isNew true clears every row before inserting; false only adds or replaces the row for key,
     * keeping other keys.
     */
    fun add(
        key: String,
        restaurants: List<Restaurant>,
        isNew: Boolean,
        latLon: String?,
        totalResultsOnServer: Int
    ): Completable {


        val value = gson.toJson(restaurants).toString()

        return if (isNew) {
            val jsonString = gson.toJson(restaurants)
            val value = jsonString.toString()

            addNew(key, value, latLon, totalResultsOnServer)
        } else {
            Completable.fromAction {
                database.requestResponseDao().insert(
                    RestaurantsRequestResponseModel(
                        key,
                        value,
                        latLon,
                        totalResultsOnServer
                    )
                )
            }
        }
    }




    fun clear(): Completable =
        Completable.fromAction { database.requestResponseDao().clear() }


    /**
     * A missing key becomes a placeholder with an empty response, so the Single emits an empty
     * list instead of failing.
     */
    fun getResponseForRequest(key: String): Single<RestaurantsListWithLocation> =
        Single.fromCallable {
            database.requestResponseDao().getResponseForRequest(key) ?: RestaurantsRequestResponseModel("", "", null, null)

        }.map {
            fromRequestResponseModelToRestaurantListWithLocation(it)
        }
}
