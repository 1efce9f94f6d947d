/*
 * Robolectric tests of the restaurant details screen against one BackendStandIn shared by the
 * class. They cover opening it from the discover list or by id, the map pin, the directions and
 * call intents, the error dialog for an unknown id, using the card with and without a valid
 * membership, and the read-more, push and record-saving prompts. Screens are built with
 * Robolectric and waited on with RestaurantScreens.waitUntil. Members sign in through the app's
 * own login service taken from Koin, so the screen reads the same Preferences the test wrote.
 */
package uk.co.evvilor.app.ui.details

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.RestaurantScreens.dialogTexts
import uk.co.evvilor.app.ui.RestaurantScreens.openDiscoverList
import uk.co.evvilor.app.ui.RestaurantScreens.row
import uk.co.evvilor.app.ui.RestaurantScreens.text
import uk.co.evvilor.app.ui.RestaurantScreens.waitUntil
import uk.co.evvilor.app.ui.recordsaving.RecordSavingActivity
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.util.CustomMapView
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DiscoverDetailsTest {

    private val preferences get() = StandAloneContext.koinContext.get<Preferences>()

    /** The details screen opened by id, as the search results and the app home open it. */
    private fun openById(id: String): DiscoverDetailsActivity = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DiscoverDetailsActivity::class.java)
            .putExtra("restaurantId", id).putExtra(AnalyticsKeys.activityName, "Discover")).setup().get()

    /**
     * The screen counts as loaded once the name label has text, meaning the restaurant has been
     * filled in.
     */
    private fun DiscoverDetailsActivity.loaded() = waitUntil { window.decorView.text(R.id.restaurant_name_label).isNotEmpty() }

    /** Signs [email] in with the login service and stores token and customer, as the login screen does. */
    private fun signIn(email: String, card: Card) {
        // Members stay on the shared backend across tests, so each sign-in uses its own email.
        backend.addMember(Member(email, "secret1", "Ann", "Lee", listOf(card)))
        val login = StandAloneContext.koinContext.get<DcgWebServiceLogin>()
        preferences.setUsersToken(login.login(LoginRequest(email, "secret1")).blockingGet())
        preferences.storeCustomer(login.getCustomer().blockingGet())
    }

    /**
     * Idles the main looper after the click, so that a dialog or started activity the click posts
     * exists before the checks.
     */
    private fun tap(activity: DiscoverDetailsActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aRestaurantOpenedFromTheListShowsItsDetailsAndMapPin() {
        val discover = openDiscoverList()
        // Tapping a row queues an intent on the fragment's activity, and the details screen is
        // built from that same intent so it gets the list's extras.
        row(discover.requireView().findViewById<RecyclerView>(R.id.restaurants_recycler_view), R.id.restaurant_name_label, "Forno Rosso Soho").performClick()
        val details = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
            shadowOf(discover.requireActivity()).nextStartedActivity).setup().get()
        details.loaded()
        val screen = details.window.decorView
        assertEquals(listOf("Forno Rosso Soho", "2 for 1 on main courses", "Italian | Pizza", "Mon to Sun", "Max diners: 6",
            "Not available in December", "Not available on Friday evenings", "Not available on Saturday evenings"),
            listOf(R.id.restaurant_name_label, R.id.offer_title, R.id.cousines_label, R.id.days_available_label, R.id.textview_maxdiner,
                R.id.textview_december, R.id.ll_avi_1_textview, R.id.ll_avi_2_textview).map { screen.text(it) })
        // getMapAsync hands the map over later through its callback; the camera target is captured
        // there and then waited for.
        var pin: Any? = null
        (details.supportFragmentManager.findFragmentById(R.id.map) as CustomMapView).getMapAsync { pin = it.cameraPosition.target }
        waitUntil { pin != null }
        // The pin is compared through LatLng's toString format.
        assertEquals("lat/lng: (51.5137,-0.1318)", pin.toString())

        tap(details, R.id.textview_direction)
        // Directions go out as a maps URL whose daddr holds the coordinates followed by the name.
        assertEquals("http://maps.google.com/maps?daddr=51.5137,-0.1318 (Forno Rosso Soho)", shadowOf(details).nextStartedActivity.data.toString())
        tap(details, R.id.button_call_restaurant)
        // The call button opens a dialog first, and its buttonCall starts ACTION_DIAL with the
        // number.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonCall).performClick()
        val dial = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:020 7946 0100", dial.action to dial.data.toString())
    }

    @Test
    fun aNameWithAnAmpersandReachesTheMapWhole() {
        // The name contains &, which in a raw query would start a new parameter; getQueryParameter
        // decodes daddr, so getting the whole name back shows the name was encoded.
        val details = openById("1004").apply { loaded() }
        tap(details, R.id.textview_direction)
        assertEquals("51.5262,-0.0801 (Ember & Oak Grill Shoreditch)", shadowOf(details).nextStartedActivity.data!!.getQueryParameter("daddr"))
    }

    @Test
    fun aRestaurantIdTheServiceDoesNotHoldShowsTheErrorDialog() {
        // The backend holds no restaurant under 9999, so loading fails into the error dialog.
        val details = openById("9999")
        waitUntil { dialogTexts().isNotEmpty() }
        assertTrue(dialogTexts().containsAll(listOf("Something went wrong", "Something went wrong. Please try again later.")))
    }

    @Test
    fun usingTheCardWithAnActiveMembershipRecordsAUsageAndOpensTheCard() {
        // The card expires 86_400_000 ms, one day, from now.
        signIn("ann@mail.example", Card("GS100200", expiryDate = Date(System.currentTimeMillis() + 86_400_000L)))
        val details = openById("1001")
        details.loaded()
        tap(details, R.id.use_card_button)
        // The screen finishes once the card opens. The backend then holds exactly one usage with
        // this number, restaurant and type, and the same id is kept in the static usageId.
        waitUntil { details.isFinishing }
        val usage = backend.usages().single()
        assertEquals(listOf("GS100200", "1001", "PERSONAL"), listOf("membershipNumber", "restaurantReference", "type").map { usage[it].asString })
        assertEquals(UseCardActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        assertEquals(usage["id"].asString, DiscoverDetailsActivity.usageId)
    }

    @Test
    fun otherwiseUsingTheCardShowsTheDialogsAndRecordsNothing() {
        // No one is signed in yet, so the button shows the members-only dialog.
        val details = openById("1002")
        details.loaded()
        tap(details, R.id.use_card_button)
        waitUntil { dialogTexts().contains("Members only") }

        // This card expired 2 × 86_400_000 ms, two days, ago.
        signIn("bob@mail.example", Card("GS100300", expiryDate = Date(System.currentTimeMillis() - 2 * 86_400_000L)))
        val expired = openById("1002")
        expired.loaded()
        tap(expired, R.id.use_card_button)
        waitUntil { dialogTexts().contains("You don't have a valid card. Buy a card or activate one you have.") }
        // The refusal records no usage for the expired card.
        assertTrue(backend.usages().none { it["membershipNumber"].asString == "GS100300" })
    }

    @Test
    fun readMoreThePushPromptAndTheRecordSavingPromptOpen() {
        // With the not-now counter at "1", the push prompt shows within five seconds of simulated
        // time. OK moves the counter to "2" and turns all push preferences on.
        preferences.setUserNotNow("1")
        val details = openById("1003")
        details.loaded()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(dialogTexts().contains("Stay in the know"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_Ok).performClick()
        assertEquals("2" to true, preferences.getUserNotNow() to preferences.getPushPreferenceAll())

        // The text is 23 characters repeated 20 times, 460 in all, and reflection puts it into the
        // stored restaurant's description.
        val long = "A room of many tables. ".repeat(20)
        // A description past 250 characters, as the list would store one (Gson leaves null dates).
        val restaurant = preferences.getCurrentRestaurant()!!
        Restaurant::class.java.getDeclaredField("description").apply { isAccessible = true }.set(restaurant, long)
        preferences.setCurrentRestaurant(restaurant)
        // Started without restaurantId, this screen shows the restaurant stored in Preferences,
        // which is where the long description comes from.
        val card = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
            Intent(details, DiscoverDetailsActivity::class.java).putExtra(AnalyticsKeys.activityName, "Discover")).setup().get()
        card.loaded()
        tap(card, R.id.textview_readmore_info)
        assertTrue(dialogTexts().contains(long))

        // usageId is set first; startAsModal with true then opens the details screen showing the
        // record-saving prompt, and record_now on it starts RecordSavingActivity.
        DiscoverDetailsActivity.usageId = "U7"
        DiscoverDetailsActivity.startAsModal(AnalyticsKeys.useCardScreen, details, true)
        val afterCard = Robolectric.buildActivity(DiscoverDetailsActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.record_now).performClick()
        val record = shadowOf(afterCard).nextStartedActivity
        assertEquals(RecordSavingActivity::class.java.name, record.component!!.className)
    }

    companion object {
        /**
         * One BackendStandIn for every test here, started before the first test, so members added
         * by one test remain for the next.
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
