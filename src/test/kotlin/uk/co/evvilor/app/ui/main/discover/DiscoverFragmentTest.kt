/*
 * Tests the discover list and search against a backend started once for the class, using the
 * RestaurantScreens helpers to open the list and read its rows. The list pages through the
 * service's restaurants and, offline, shows the cached first page. The cuisine, availability and
 * other filters each narrow the list and mark their button checked. The search screen suggests
 * places and restaurants, shows nothing for a one-letter query and opens a chosen restaurant's
 * details. tap clicks a view and idles the main looper so the click's effects land before the next
 * step.
 */
package uk.co.evvilor.app.ui.main.discover

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.RestaurantScreens.names
import uk.co.evvilor.app.ui.RestaurantScreens.openDiscoverList
import uk.co.evvilor.app.ui.RestaurantScreens.row
import uk.co.evvilor.app.ui.RestaurantScreens.rows
import uk.co.evvilor.app.ui.RestaurantScreens.text
import uk.co.evvilor.app.ui.RestaurantScreens.waitUntil
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.main.CheckableImageView
import uk.co.evvilor.app.ui.search.SearchActivity
import uk.co.evvilor.host.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class DiscoverFragmentTest {

    private fun DiscoverFragment.list() = requireView().findViewById<RecyclerView>(R.id.restaurants_recycler_view)

    private fun DiscoverFragment.filterRows() = requireView().findViewById<RecyclerView>(R.id.sliding_layer_recycler_view)

    private fun DiscoverFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theListShowsTheServiceRestaurantsPageByPageAndTheCachedPageOffline() {
        val list = openDiscoverList().list()
        // The first page holds twenty restaurants plus a header row giving the total, hence 21
        // items with the count in row 0.
        assertEquals(21, list.adapter!!.itemCount)
        assertEquals("Top 24 restaurants", list.rows()[0].text(R.id.results_count_info_label))
        // Laid out whole, the list's end is in view: the next page comes from offset 20.
        waitUntil { list.adapter!!.itemCount == 25 }
        // With 24 restaurants in all, the second page adds the last four: 21 + 4 = 25 items.
        assertEquals("Ember & Oak Grill Cardiff", names(list).last())

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a newly opened list must show the twenty names it cached from
        // the first page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(names(list).take(20), names(openDiscoverList().list()))
    }

    @Test
    fun aCuisineChosenNarrowsTheListAndStaysChosen() {
        val discover = openDiscoverList()
        discover.tap(R.id.cuisines_btn)
        row(discover.filterRows(), R.id.label, "Thai").performClick()
        discover.tap(R.id.apply_button)
        // Three items: the header and the two restaurants of the chosen cuisine.
        waitUntil { discover.list().adapter!!.itemCount == 3 }
        assertEquals(listOf("Little Lotus Islington", "Little Lotus Stokes Croft"), names(discover.list()))
        assertTrue(discover.requireView().findViewById<CheckedTextView>(R.id.cuisines_btn).isChecked)

        // A list opened again keeps the cuisine filter, so it narrows to the same three items.
        val reopened = openDiscoverList().list()
        waitUntil { reopened.adapter!!.itemCount == 3 }
    }

    @Test
    fun theAvailabilityAndOtherFiltersNarrowTheListToo() {
        val discover = openDiscoverList()
        discover.tap(R.id.availability_btn)
        row(discover.filterRows(), R.id.label, "Saturday").performClick()
        discover.tap(R.id.apply_button)

        discover.tap(R.id.filter_ib)
        row(discover.filterRows(), R.id.small_label, "Independents").performClick()
        val partySize = discover.filterRows().rows().first { it.findViewById<SeekBar>(R.id.slider) != null }
        partySize.findViewById<SeekBar>(R.id.slider).progress = 10
        assertEquals("10", partySize.text(R.id.party_size_number))
        discover.tap(R.id.apply_button)

        // Availability, the independents option and a party of ten together leave one restaurant
        // plus the header.
        waitUntil { discover.list().adapter!!.itemCount == 2 }
        assertEquals(listOf("Stockbridge Mezze"), names(discover.list()))
        assertTrue(discover.requireView().findViewById<CheckedTextView>(R.id.availability_btn).isChecked)
        assertTrue(discover.requireView().findViewById<CheckableImageView>(R.id.filter_ib).isChecked)
    }

    @Test
    fun theSearchScreenFindsRestaurantsAndPlacesAndAResultOpensItsDetails() {
        val discover = openDiscoverList()
        discover.tap(R.id.search)
        val started = shadowOf(discover.requireActivity()).nextStartedActivity
        // The search screen is built from the intent the discover tap started, so it opens as the
        // app would open it.
        val search = Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
        search.findViewById<EditText>(R.id.search_text).setText("Soho")
        val results = search.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { results.adapter!!.itemCount == 2 }
        assertEquals(listOf("Soho, London, England, UK", "Forno Rosso Soho"), results.rows().map { it.text(R.id.search_suggestion_value) })
        // A one-letter query leaves no results; typing the full query again brings both back.
        search.findViewById<EditText>(R.id.search_text).setText("S")
        assertEquals(0, results.adapter!!.itemCount)
        search.findViewById<EditText>(R.id.search_text).setText("Soho")
        waitUntil { results.adapter!!.itemCount == 2 }

        row(results, R.id.search_suggestion_value, "Forno Rosso Soho").performClick()
        // Choosing a result sets the screen's result to the restaurant name and also starts the
        // details screen, which is built here from that intent.
        assertEquals("Forno Rosso Soho", shadowOf(search).resultIntent.getStringExtra("Search Result"))
        val details = Robolectric.buildActivity(DiscoverDetailsActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        waitUntil { details.findViewById<View>(R.id.restaurant_name_label).let { it as android.widget.TextView }.text == "Forno Rosso Soho" }
    }

    companion object {
        /**
         * One backend serves the whole class, its URL set as a system property before any test
         * runs.
         */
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
