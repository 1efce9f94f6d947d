/*
 * Exercises the Discover search screen end to end under Robolectric: each test builds MainActivity
 * with openDiscover(), drives it through tap(), search() and the filter dialog, and reads results
 * through the stats line, names() and the filter dialog's own count. A backend started once per
 * class serves login and customer calls, and signIn() adds a member to it and stores the login
 * result in the app's preferences before a screen is opened. Because the JVM carries statics
 * between tests, openDiscover resets a static flag, signIn writes to both preference objects, and
 * deep-link data is set before the screen that reads it is built. After each action, idle()
 * flushes work posted from background threads.
 */
package uk.co.evvilor.app.algolia

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.algolia.search.model.insights.EventName
import com.algolia.search.model.insights.InsightsEvent
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.chip.ChipGroup
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.map.MapFragment
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.util.algoliafunction
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The Discover tab (algolia.SearchFragment in MainActivity) over the local index of 24 restaurants
// (objectIDs 1001-1024, the backend stand-in's) and 4 cinemas.
@RunWith(RobolectricTestRunner::class)
class DiscoverSearchTest {
    companion object {
        private val backend = BackendStandIn()

        @JvmStatic @BeforeClass
        fun startBackend() {
            // Set before any screen is built, so the screens in every test see this backend's URL.
            System.setProperty("evvilor.backend.url", backend.start())
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()
    }

    private lateinit var activity: MainActivity

    /** Opens the app's main screen (Discover is its default tab), as a phone would after a tap: in touch mode. */
    private fun openDiscover(): MainActivity {
        MainActivity.isNavigateFromSuggesstionList = false // a new process; the JVM keeps statics between tests
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Stored in the field that view(), viewModel and tap() read, so every helper acts on the
        // screen opened most recently.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** Runs the main looper, giving the list differs' background thread time to post back. */
    private fun idle() = repeat(5) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Asking the provider with the activity as owner returns the instance already in the
     * activity's store, so the test sees the state the screen set.
     */
    private val viewModel get() = ViewModelProvider(activity)[AlgoliaViewModel::class.java]

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Depth-first, parent before children; a view that is not shown hides its whole subtree, so
     * gone rows and hidden dialogs never match.
     */
    private fun shown(root: View): List<View> =
        if (!root.isShown) emptyList() else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown view that says [text] (or its clickable row). */
    private fun tap(text: String, root: View = activity.window.decorView) {
        // first throws if no shown TextView has exactly this text, so a missing label fails the
        // test here.
        var v: View? = shown(root).first { (it as? TextView)?.text?.toString() == text }
        // Climbs from the label to the nearest ancestor with a click listener; the !! throws if
        // there is none up to the root.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    private fun search(box: Int, text: String, submit: Boolean = false) {
        // With submit false only the text-change listener fires; with true the query is also
        // submitted.
        view<SearchView>(box).setQuery(text, submit)
        idle()
    }

    private val stats get() = view<TextView>(R.id.statsTextView).text.toString()

    /** The names of every loaded row of the shown result list or map cards, each bound as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun names(): List<String> {
        val list = view<RecyclerView>(R.id.list)
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding a fresh holder for each position also covers rows never laid out on screen, so
        // the count is the adapter's, not the visible rows'; every row type must have a
        // restaurant_name view.
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.restaurant_name).text.toString()
        }
    }

    /** Signs a member in through the app's own login service, storing what the login screen stores. */
    private fun signIn(channel: String, user: String = channel) {
        // 365 days of 86,400,000 ms puts the card's expiry a year ahead.
        val expiry = Date(System.currentTimeMillis() + 365L * 86_400_000)
        // The email, card number and card channel are all built from the arguments, so each call
        // adds a separate member unless a user is reused.
        backend.addMember(Member("$user@example.com", "Secret123", "Ann", "Lee", listOf(Card("6339$channel", channel = channel, expiryDate = expiry))))
        // Taken from Koin, so the login runs through the same service definition the app's code is
        // given.
        val service = StandAloneContext.koinContext.get<DcgWebServiceLogin>()
        val preferences = EvviLorApp.preferences!!
        // algoliafunction keeps the preferences of the first app this JVM ran (a process runs one app).
        listOf(preferences, algoliafunction.preferences).distinct().forEach {
            // blockingGet waits for each call, so the token is stored before getCustomer runs and
            // both are stored before the next screen opens; distinct() stops the work from running
            // twice when both references are the same object.
            it.setUsersToken(service.login(LoginRequest("$user@example.com", "Secret123")).blockingGet())
            it.storeCustomer(service.getCustomer().blockingGet())
        }
    }

    @Test
    fun theDiscoverTabListsTheIndexsRestaurantsAndCinemas() {
        openDiscover()
        // 24 restaurants plus 4 cinemas is 28; leaving out the one venue named below gives 27.
        assertEquals("You have 27 results.", stats)
        val names = names()
        assertEquals(27, names.size)
        assertTrue("Odeon West End" in names && "Ember & Oak Grill Cardiff" in names)
        assertFalse("Cineworld Fountain Park" in names) // signed out: the Cineworld venue is left out
    }

    @Test
    fun typingACuisineSuggestsItAndChoosingItNarrowsTheResults() {
        openDiscover()
        view<SearchView>(R.id.searchViewIndex).requestFocus()
        search(R.id.searchViewIndex, "ita")
        // Typing ita brings up the Italian cuisine suggestion with its 4 matches.
        assertEquals("Italian", view<TextView>(R.id.cuisine_name).text.toString())
        assertEquals("4 results", view<TextView>(R.id.cuisine_result_count).text.toString())
        // View all results applies the cuisine to the result list; single() below also proves that
        // exactly one insights event was sent.
        tap("View all results")
        assertEquals("You have 4 results.", stats)
        assertEquals(setOf("Forno Rosso Soho", "Forno Rosso Northern Quarter", "Forno Rosso New Town", "Merchant City Trattoria"), names().toSet())
        assertEquals(EventName("cuisine suggestion"), EvviLorApp.insights.events.single().eventName)
    }

    @Test
    fun aRestaurantSuggestionIsRecordedAndOpensItsDetails() {
        openDiscover()
        view<SearchView>(R.id.searchViewIndex).requestFocus()
        search(R.id.searchViewIndex, "clifton")
        tap("Clifton Brasserie")
        val event = EvviLorApp.insights.events.single() as InsightsEvent.Click
        assertEquals(EventName("filterRestaurantType suggestion"), event.eventName)
        // The click event carries the tapped hit's objectID, 1014, the same id the details screen
        // receives below.
        assertEquals("1014", event.objectIDs!!.single().raw)
        assertTrue(event.userToken!!.raw != "MyUserToken") // this install's own token, not one shared by every install
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DiscoverDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("1014", next.getStringExtra("restaurantId"))
    }

    @Test
    fun resultsSwitchBetweenGridAndListWithStatsOffersAndTheBanner() {
        openDiscover()
        // The adapter's class name tells the two layouts apart; grid is the default.
        assertEquals("ResultAdapterGrid", view<RecyclerView>(R.id.list).adapter!!.javaClass.simpleName)
        view<View>(R.id.buttonList).performClick()
        idle()
        assertEquals("ResultAdapterList", view<RecyclerView>(R.id.list).adapter!!.javaClass.simpleName)
        assertEquals(27, names().size)
        assertEquals("You have 27 results.", stats)
        // findViewById returns the first match in the tree, so these read the offer of the first
        // list row.
        assertEquals("2 for 1 on main courses", view<TextView>(R.id.restaurant_offer_name).text.toString())
        assertEquals("Sun - Sat", view<TextView>(R.id.restaurant_offer_availability).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.app_bar_layout).visibility)
        // The banner URL is read from the shared view model, not from an image view.
        assertEquals("https://images.restaurants.example/promo/discover.jpg", viewModel.bannerData.value)
        view<View>(R.id.buttonGrid).performClick()
        idle()
        assertEquals("ResultAdapterGrid", view<RecyclerView>(R.id.list).adapter!!.javaClass.simpleName)
    }

    @Test
    fun theMapShowsAPinPerResultAndSearchHereKeepsTheVisibleArea() {
        openDiscover()
        view<View>(R.id.buttonMap).performClick()
        idle()
        // The map lives in a child fragment of the fragment tagged 2, the same host the filter
        // dialog uses.
        val fragment = activity.supportFragmentManager.findFragmentByTag("2")!!.childFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val pins = MapFragment::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(fragment) as List<Marker>
        // There are only 10 pins for 27 results, and the map cards list exactly those 10 in the
        // same order as the pin titles.
        assertEquals(10, pins.size)
        assertEquals(names(), pins.map { it.title })

        // Central London, then a drag: the user's gesture offers "search here".
        val map = fragment.map!!
        // Fixing the camera gives a known visible area before the drag.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.512, -0.128), 13f))
        val surface = (view<ViewGroup>(R.id.googleMap)).getChildAt(0)
        // A 40-pixel horizontal drag from x 100 to 140 at y 100; obtain takes down time, event
        // time, action, x, y and meta state.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f).forEach { (action, x) ->
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        }
        // Read after the drag and before the search, so the bounds are the area the user left on
        // screen.
        val area = map.projection.visibleRegion.latLngBounds
        view<View>(R.id.searchHere).performClick()
        idle()
        assertEquals("You have ${pins.size} results.", stats)
        // Between 1 and 5 results, the stats match the pin count, and every pin lies inside the
        // bounds read above.
        assertTrue(pins.size in 1..5 && pins.all { it.position.latitude in area.southwest.latitude..area.northeast.latitude && it.position.longitude in area.southwest.longitude..area.northeast.longitude })
    }

    @Test
    fun aSearchWithNoMatchShowsTheNoResultState() {
        openDiscover()
        // Submitting zzzz matches nothing, so the list is hidden and the no-result text is shown.
        search(R.id.searchViewIndex, "zzzz", submit = true)
        assertEquals(View.VISIBLE, view<View>(R.id.noResult).visibility)
        assertEquals(View.GONE, view<View>(R.id.list).visibility)
        assertTrue(view<TextView>(R.id.noResult).text.startsWith(activity.getString(R.string.no_result_found)))
    }

    @Test
    fun aResultOpensRestaurantDetails() {
        openDiscover()
        val list = view<RecyclerView>(R.id.list)
        // Only holders attached to the list are returned, so this needs row 0 laid out by
        // openDiscover's idle; the first hit is objectID 1001.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DiscoverDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("1001", next.getStringExtra("restaurantId"))
    }

    /**
     * requireView throws until the Filter dialog's view exists, so this is read only after the
     * filter button has been clicked and the looper idled.
     */
    private val filterDialog get() = (activity.supportFragmentManager.findFragmentByTag("2")!!.childFragmentManager.findFragmentByTag("Filter") as DialogFragment).requireView()

    @Test
    fun exploreNarrowsToRestaurantsOrCinemas() {
        openDiscover()
        view<SearchView>(R.id.searchViewIndex).requestFocus()
        idle()
        // Explore Cinema gives 3, the 4 cinemas less the one left out when signed out, in index
        // order; Explore Restaurants then gives all 24.
        tap("Explore Cinema")
        assertEquals("You have 3 results.", stats)
        assertEquals(listOf("Odeon West End", "Vue Printworks", "Picturehouse Harbourside"), names())
        view<SearchView>(R.id.searchViewIndex).requestFocus()
        idle()
        tap("Explore Restaurants")
        assertEquals("You have 24 results.", stats)
    }

    private fun openDiningFilters(row: Int) {
        view<View>(R.id.buttonFilter).performClick()
        idle()
        // The dialog opens on its sections; refine dining search leads to the dining rows, and the
        // second tap opens the one named by the row resource.
        tap(activity.getString(R.string.refine_dining_search), filterDialog)
        tap(activity.getString(row), filterDialog)
    }

    private val filterStats get() = filterDialog.findViewById<TextView>(R.id.filterStats).text.toString()

    @Test
    fun thePartySizeFilterRemovesRestaurantsBelowTheSize() {
        openDiscover()
        openDiningFilters(R.string.party_size)
        val seekBar = shown(filterDialog).filterIsInstance<SeekBar>().single()
        // The listener is called directly with progress 7 and fromUser true, as a drag would
        // report it.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 7, true)
        idle()
        // filterStats counts hits inside the dialog before the filter is applied; the single chip
        // shows the one filter in force.
        assertEquals("You have 10 results.", filterStats)
        assertEquals(1, filterDialog.findViewById<ChipGroup>(R.id.filterCurrentChipGroup).childCount)
        filterDialog.findViewById<View>(R.id.filterApply).performClick()
        idle()
        // The filter button's text is white while a filter is applied and goes back to dark gray
        // once reset.
        assertEquals(ContextCompat.getColor(activity, R.color.white), view<TextView>(R.id.buttonFilter).currentTextColor)
        assertEquals(10, names().size)

        view<View>(R.id.buttonFilter).performClick()
        idle()
        filterDialog.findViewById<View>(R.id.filterReset).performClick()
        idle()
        // Reset inside the dialog brings back all 27 results.
        assertEquals("You have 27 results.", filterStats)
        assertEquals(ContextCompat.getColor(activity, R.color.dark_gray), view<TextView>(R.id.buttonFilter).currentTextColor)
    }

    // The availability facet holds weekday names: each day is offered, Monday first and today also on
    // top, and picking one keeps the offers of that day.
    @Test
    fun theAvailabilityFilterOffersTheWeekdays() {
        openDiscover()
        openDiningFilters(R.string.availability)
        val days = shown(filterDialog).filterIsInstance<CheckBox>().map { it.text.toString() }
        // 9 boxes: today's day first, then the 8 checked below, which include all seven weekdays.
        assertEquals(9, days.size)
        // Formatted with Locale.ENGLISH so the day name matches whatever default locale the JVM
        // has.
        assertTrue(days.first().startsWith(SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())))
        assertEquals(listOf("Monday (21)", "Tuesday (24)", "Wednesday (24)", "Thursday (24)", "Friday (24)", "Saturday (13)", "Sunday (19)", "December (5)"), days.takeLast(8))
        // Ticking Saturday narrows the dialog's count to the 13 its label shows.
        tap("Saturday (13)", filterDialog)
        assertEquals("You have 13 results.", filterStats)
    }

    // Independent and chain exclude each other: ticking one unticks the other.
    @Test
    fun theRestaurantTypeIsIndependentOrChain() {
        openDiscover()
        openDiningFilters(R.string.restaurant_type)
        tap(activity.getString(R.string.independent_restaurant), filterDialog)
        assertEquals("You have 13 results.", filterStats)
        tap(activity.getString(R.string.chain_restaurant), filterDialog)
        // 13 independent and 11 chain make the 24 restaurants, so each restaurant falls under
        // exactly one type.
        assertEquals("You have 11 results.", filterStats)
        val boxes = shown(filterDialog).filterIsInstance<CheckBox>().associate { it.text.toString() to it.isChecked }
        assertEquals(false, boxes[activity.getString(R.string.independent_restaurant)])
        assertEquals(true, boxes[activity.getString(R.string.chain_restaurant)])
    }

    // With a restaurant of one type chosen, ticking the other type asks first; continue clears the chosen ones.
    @Test
    fun continuingToTheOtherRestaurantTypeClearsTheFirstTypesChoice() {
        openDiscover()
        openDiningFilters(R.string.restaurant_type)
        // Scrolling and then idling lets the list lay out the rows near that position, since
        // shown() sees only attached views.
        fun scrollTo(row: Int) = filterDialog.findViewById<RecyclerView>(R.id.filterList).scrollToPosition(row).also { idle() }
        // Row 10 brings the restaurant-name rows into view.
        fun showTheNameSearch() = scrollTo(10)
        // Scrolls back to the top, where the chip group of current filters sits, and reads each
        // chip's text.
        fun chips() = scrollTo(0).let { filterDialog.findViewById<ChipGroup>(R.id.filterCurrentChipGroup).children.map { (it as TextView).text.toString() }.toList() }
        fun tapTypeAndContinue(type: Int) {
            // Tapping the other type opens a confirmation dialog whose positive button continues.
            tap(activity.getString(type), filterDialog)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        tap(activity.getString(R.string.independent_restaurant), filterDialog)
        showTheNameSearch()
        tap("Golden Junk (1)", filterDialog)
        // Continuing switches to chain: 11 results and no Golden Junk chip left.
        tapTypeAndContinue(R.string.chain_restaurant)
        assertEquals("You have 11 results.", filterStats)
        assertTrue(chips().none { "Golden Junk" in it })

        showTheNameSearch()
        // The same from the other side: a chain name chosen, then independent with continue.
        tap("Forno Rosso (3)", filterDialog)
        tapTypeAndContinue(R.string.independent_restaurant)
        assertEquals("You have 13 results.", filterStats)
        assertTrue(chips().none { "Forno Rosso" in it })
    }

    @Test
    fun nearMeSortsTheResultsByDistanceFromTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // Permission, an enabled GPS provider and a simulated fix are all set before the screen
        // opens, so the location is already there when Explore near me asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 53.4808; longitude = -2.2426; time = System.currentTimeMillis()
        })
        openDiscover()
        tap("Explore near me")
        tap("Explore Restaurants")
        // The four restaurants nearest the fix come first, in any order among themselves.
        assertEquals(setOf("Ember & Oak Grill Deansgate", "Masala Lane Spinningfields", "Forno Rosso Northern Quarter", "Ancoats Noodle Bar"), names().take(4).toSet())
        // The first row's distance is given in miles.
        assertTrue(view<TextView>(R.id.restaurant_distance).text.endsWith(" mi"))
    }

    @Test
    fun afterTheScreenIsRecreatedExploreStillNarrowsTheSearch() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // recreate destroys the first instance; activity is reassigned so view() and tap() act on
        // the new one.
        activity = screen.recreate().get()
        idle()
        view<SearchView>(R.id.searchViewIndex).requestFocus()
        idle()
        tap("Explore Cinema")
        // Explore still narrows on the new instance, to the same 3 cinemas.
        assertEquals("You have 3 results.", stats)
    }

    @Test
    fun aPlaceTypedAndSubmittedMovesTheSearchThere() {
        openDiscover()
        view<SearchView>(R.id.searchViewPlaces).requestFocus()
        // Typing first lets the place suggestions load; submitting then replaces the query with
        // the full place name and moves the search there.
        search(R.id.searchViewPlaces, "Edinb")
        search(R.id.searchViewPlaces, "Edinb", submit = true)
        assertEquals("Edinburgh, Edinburgh, City of Edinburgh, United Kingdom", view<SearchView>(R.id.searchViewPlaces).query.toString())
        // The four restaurants nearest that place come first.
        assertEquals(setOf("Old Town Chop House", "Forno Rosso New Town", "The Shore Kitchen", "Stockbridge Mezze"), names().take(4).toSet())
    }

    @Test
    fun theMembersPermissionNarrowsWhatTheySee() {
        signIn("eb")
        openDiscover()
        // An eb member sees 26 results, and the two restaurants named below are not among them.
        assertEquals("You have 26 results.", stats)
        assertTrue(names().none { it == "Taqueria Bedminster" || it == "Stockbridge Mezze" })
        signIn("b2c", "gs") // a gs member: the Cineworld venue stays
        // openDiscover builds a new screen, which reads the new member's stored data.
        openDiscover()
        assertTrue("Cineworld Fountain Park" in names())
    }

    @Test
    fun deepLinksSetThePlaceTheQueryAndTheFilters() {
        // The link is stored before the screen is built so that the screen can read it on start;
        // searchplace carries a name with coordinates in brackets, and filterrestaurant a chain
        // name.
        DeepLinkFunction.setDeepLinkData(Uri.parse("https://app.example/?p=discover&searchplace=Bath%20(lat:%2051.3811,%20lng:%20-2.359)&filterrestaurant=CHAINNAME%20Little%20Lotus"))
        openDiscover()
        // Only the place name is shown in the box, not the coordinates.
        assertEquals("Bath", view<SearchView>(R.id.searchViewPlaces).query.toString())
        assertEquals(listOf("Little Lotus Stokes Croft", "Little Lotus Islington"), names())
        // A second link with a query and a cuisine filter: masala among Indian restaurants gives
        // 3.
        DeepLinkFunction.setDeepLinkData(Uri.parse("https://app.example/?p=discover&searchquery=masala&filterrestaurant=CUISINENAME%20Indian"))
        openDiscover()
        assertEquals("masala", view<SearchView>(R.id.searchViewIndex).query.toString())
        assertEquals("You have 3 results.", stats)
    }

    @Test
    fun aCinemaOpensItsWebPageForAMemberAndAsksOthersToLogIn() {
        openDiscover()
        search(R.id.searchViewIndex, "odeon", submit = true)
        tap("Odeon West End")
        // Signed out, tapping a cinema opens the login popup with the cinema login title.
        assertEquals(activity.getString(R.string.login_title_cinema), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_header).text.toString())
        signIn("b2c")
        openDiscover()
        search(R.id.searchViewIndex, "odeon", submit = true)
        tap("Odeon West End")
        val next = shadowOf(activity).nextStartedActivity
        // Signed in as a b2c member, the same tap starts the web screen with a URL that names the
        // cinema and carries a userToken parameter.
        assertTrue(next.getStringExtra("url")!!.startsWith("https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_odeon&userToken="))
    }
}
