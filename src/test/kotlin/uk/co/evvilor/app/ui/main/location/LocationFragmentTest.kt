/*
 * Drives MainActivity's place search against a BackendStandIn server and checks that choosing a
 * suggestion sets the position of the shared AlgoliaViewModel query. The companion starts the
 * server once for the class and stores its address in the evvilor.backend.url property before any
 * activity is built. It stops the server after the last test. The test types a query and waits for
 * rows to appear. It then taps one row and reads the view model scoped to the activity.
 */
package uk.co.evvilor.app.ui.main.location

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.algolia.search.model.search.Point
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.ui.RestaurantScreens.row
import uk.co.evvilor.app.ui.RestaurantScreens.rows
import uk.co.evvilor.app.ui.RestaurantScreens.text
import uk.co.evvilor.app.ui.RestaurantScreens.waitUntil
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.host.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class LocationFragmentTest {

    @Test
    fun aPlaceChosenByNameSetsTheSearchPosition() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val places = main.findViewById<SearchView>(R.id.searchViewPlaces)
        places.requestFocus()
        places.setQuery("London", false)
        // Suggestions arrive later than the query, so at first the list may have no adapter or no
        // rows. A missing view or adapter counts as zero, since the elvis operator binds tighter
        // than the comparison.
        waitUntil { main.findViewById<RecyclerView>(R.id.locationRecyclerview)?.adapter?.itemCount ?: 0 > 0 }
        val suggestions = main.findViewById<RecyclerView>(R.id.locationRecyclerview)
        // The server puts addresses that begin with the typed text first. "London, UK" starts with
        // "london", so it sorts above "Soho, London, UK", which only contains it.
        assertEquals("London, UK", suggestions.rows().first().text(R.id.place_name))

        // Soho sorted below the top row, so the position that follows must come from the clicked
        // row and not the first suggestion.
        row(suggestions, R.id.place_name, "Soho, London, UK").performClick()
        val viewModel = ViewModelProvider(main).get(AlgoliaViewModel::class.java)
        waitUntil { viewModel.query.aroundLatLng != null }
        assertEquals(Point(51.5136f, -0.1365f), viewModel.query.aroundLatLng)
        // The geolocation pair carries the chosen row's label as its second item.
        assertEquals("Soho, London, UK", viewModel.geolocation.value!!.second)
    }

    companion object {
        private val backend = BackendStandIn()

        @JvmStatic @BeforeClass
        fun startBackend() {
            System.setProperty("evvilor.backend.url", backend.start())
        }

        @JvmStatic @AfterClass
        fun stopBackend() {
            backend.stop()
        }
    }
}
