/*
 * Turns a map point into a readable address and publishes the pair, then switches the view model
 * to the result screen. The lookup runs on the IO dispatcher.
 */
package uk.co.evvilor.app.algolia

import android.location.Geocoder
import com.algolia.search.model.search.Point
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.algolia.model.ActiveFragment
import java.util.Locale

internal suspend fun AlgoliaViewModel.geolocate(point: Point) {
    try {
        val addresses = withContext(Dispatchers.IO) {
            val geocoder = Geocoder(EvviLorApp.applicationContext(), Locale.getDefault())
            geocoder.getFromLocation(point.latitude, point.longitude, 1)
        }
        // Takes the first address line of the first match; a null or empty list or an empty line
        // leaves the address null.
        val address = if (addresses?.isNotEmpty() == true && !addresses[0].getAddressLine(0).isNullOrEmpty()) {
            addresses[0].getAddressLine(0)
        } else null
        geolocation.value = point to address
        activeFragment.value = ActiveFragment.Result
    } catch (e: Exception) {
        e.printStackTrace()
        geolocation.value = point to null
        activeFragment.value = ActiveFragment.Result
    }
}
