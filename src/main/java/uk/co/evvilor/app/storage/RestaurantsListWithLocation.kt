/*
 * Cache read result; location and totalResultsOnServer are null on a cache miss.
 */
package uk.co.evvilor.app.storage

import android.location.Location
import uk.co.evvilor.app.model.Restaurant

data class RestaurantsListWithLocation(
    val restaurants: List<Restaurant>,
    val location: Location?,
    val totalResultsOnServer: Int?
)
