/*
 * Drives the app under Robolectric from the launcher's splash screen onward and checks what its
 * services pass to the Adobe and Firebase SDKs and to the stored preferences. The companion starts
 * one backend for the whole class, publishes its URL through the evvilor.backend.url system
 * property before any test builds a screen, and adds the one member that logIn uses. Helpers chain
 * the screens: next() waits for the activity the previous one started and builds it,
 * acceptAllCookies() goes from splash to banner to the following screen, and the preference-centre
 * helpers act on the account screen's dialog. Results that arrive asynchronously are read through
 * waitFor, which alternates idling the main looper with short sleeps.
 */
package uk.co.evvilor.app

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentCallbacks2
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.pushnotification.NeolaneFunction
import uk.co.evvilor.app.service.CloseApplication
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.time.Duration
import java.util.Date

// The app's own services, started by EvviLorApp from the manifest: consent switches, push
// registration, lifecycle analytics and sign-out when the task is removed.
@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    companion object {
        private val backend = BackendStandIn()

        @JvmStatic @BeforeClass fun startBackend() {
            // Set before any activity is built, so every screen built later in the class sees this
            // backend's URL.
            System.setProperty("evvilor.backend.url", backend.start())
            // The expiry is 86,400,000 ms (one day) times 365, so the card expires a year after
            // the class starts.
            backend.addMember(Member("ann@mail.example", "secret1", "Ann", "Lee", listOf(Card("10000001", name = "Ann Lee", expiryDate = Date(System.currentTimeMillis() + 86_400_000L * 365)))))
        }

        /**
         * Runs once after the last test of the class and shuts down the backend the companion
         * started.
         */
        @JvmStatic @AfterClass fun stopBackend() = backend.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Runs the main looper until [value] gives something; network replies come on other threads. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // Up to 400 rounds of idling plus a 25 ms sleep, about 10 s of waiting in all; the first
        // non-null value returns at once from inside the lambda, which Kotlin allows because
        // repeat is inline.
        repeat(400) { looper.idle(); value()?.let { return it }; Thread.sleep(25) }
        throw AssertionError("timed out")
    }

    /** Builds the activity that [from] started. */
    private fun next(from: Activity): Activity {
        // Polls because the start may only be queued once posted work has run; nextStartedActivity
        // also takes the intent off the queue, so each call sees the next one.
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        // Builds the class the intent names with that same intent, so its extras reach the new
        // screen, and setup() takes it through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Launches the app as the launcher does and accepts all cookies on the banner; returns the next screen. */
    private fun acceptAllCookies(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the main looper's clock on 3 seconds so that delayed work the splash posts within
        // that time runs before next() looks for the screen it starts.
        looper.idleFor(Duration.ofSeconds(3))
        // The screen the splash starts is the one showing the cookie banner used on the next line.
        val cookies = next(splash)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting on the banner makes the cookie screen start the following one, which is
        // returned.
        return next(cookies)
    }

    /** Opens cookie preferences on the account screen. */
    private fun preferenceCentre(): AlertDialog {
        // CURRENT_ITEM 0 selects the account screen, which holds the cookiesPreference entry.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("CURRENT_ITEM", 0)).setup().get()
        main.findViewById<android.view.View>(R.id.cookiesPreference).performClick()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /** Cookie preferences on the account screen: refuses the categories at [refused] (0 performance, 1 functional, 2 targeting). */
    private fun refuseCategories(vararg refused: Int) {
        val centre = preferenceCentre()
        // A ListView creates its row views only in layout, so it is measured and laid out at 480
        // by 800 before getChildAt can return rows.
        val list = centre.listView.apply { measure(0, 0); layout(0, 0, 480, 800) }
        // Each index serves as child, position and id alike; refused 1 and 2 clicks rows 1 and 2,
        // toggling functional and targeting.
        refused.forEach { list.performItemClick(list.getChildAt(it), it, it.toLong()) }
        // The positive button saves the choice; idle() then runs the work it posts before the
        // asserts read the SDK states.
        centre.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    @Test
    fun consentSwitchesTurnEachCategorysSdksOnOrOff() {
        acceptAllCookies()
        val prefs = EvviLorApp.preferences!!
        // With every category accepted, Adobe is opted in, Firebase Analytics has seen exactly one
        // enable call, and both push permissions are set.
        assertEquals(MobilePrivacyStatus.OPT_IN, MobileCore.privacyStatus)
        assertEquals(listOf("setAnalyticsCollectionEnabled(true)"), FirebaseAnalytics.getInstance(app).calls)
        assertTrue(FirebaseCrashlytics.getInstance().isCollectionEnabled)
        assertTrue(prefs.getOTFirebaseMessagingPerssion() && prefs.getOTNeolanePerssion())

        // Refusing only performance turns Adobe, Analytics and Crashlytics off but leaves both
        // push permissions on, so those follow the other categories.
        refuseCategories(0)
        assertEquals(MobilePrivacyStatus.OPT_OUT, MobileCore.privacyStatus)
        assertFalse(FirebaseAnalytics.getInstance(app).isCollectionEnabled)
        assertFalse(FirebaseCrashlytics.getInstance().isCollectionEnabled)
        assertTrue(prefs.getOTFirebaseMessagingPerssion() && prefs.getOTNeolanePerssion())
    }

    /**
     * One flag checks all four together, so a test can show that reject-all and allow-all move the
     * Neolane permission along with the three SDKs.
     */
    private fun assertConsentSdks(on: Boolean) {
        assertEquals(if (on) MobilePrivacyStatus.OPT_IN else MobilePrivacyStatus.OPT_OUT, MobileCore.privacyStatus)
        assertEquals(on, FirebaseAnalytics.getInstance(app).isCollectionEnabled)
        assertEquals(on, FirebaseCrashlytics.getInstance().isCollectionEnabled)
        assertEquals(on, EvviLorApp.preferences!!.getOTNeolanePerssion())
    }

    @Test
    fun rejectAllOnTheBannerOrInThePreferenceCentreTurnsTheSdksOff() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        looper.idleFor(Duration.ofSeconds(3))
        val cookies = next(splash)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Rejecting on the banner still moves on to the next screen.
        next(cookies)
        val prefs = EvviLorApp.preferences!!
        assertConsentSdks(false)
        // Rejecting everything also clears the stored push preference.
        assertFalse(prefs.getPushPreferenceAll())

        // The neutral button of the preference centre turns every category back on.
        preferenceCentre().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        looper.idle()
        assertConsentSdks(true)

        // Set first so the assert below shows the negative button clearing it, not that it was
        // still false from the banner.
        prefs.setPushPreferenceAll(true)
        preferenceCentre().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertConsentSdks(false)
        assertFalse(prefs.getPushPreferenceAll())
    }

    @Test
    fun pushTokenIsStoredAndRegisteredWhenAllowedAndDeletedWhenRefused() {
        acceptAllCookies()
        // After accepting, the latest dialog holds button_Ok; tapping it and idling lets the token
        // work run before the checks.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.button_Ok).performClick()
        looper.idle()
        val prefs = EvviLorApp.preferences!!
        // token.result reads the Task directly, so the token must already be there; it is expected
        // both in the preferences and as Adobe's push identifier.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, prefs.getFirebaseToken())
        assertEquals(token, MobileCore.pushIdentifier)
        assertEquals("ADOBE_INTEGRATION_KEY_PLACEHOLDER", MobileCore.configuration[NeolaneFunction.INTEGRATION_KEY])
        // last picks the newest collectPii call, the registration sent with this token, whose user
        // is the guest address and whose Opted_out_app is F.
        val registration = MobileCore.recorded.last { it.name == "collectPii" }.data!!
        assertEquals("guestuser@mail.example", registration[NeolaneFunction.USER_KEY])
        assertEquals("F", registration["Opted_out_app"])

        // Refusing functional and targeting turns both push permissions and the push preference
        // off and sends a new registration with Opted_out_app T.
        refuseCategories(1, 2)
        assertFalse(prefs.getOTFirebaseMessagingPerssion() || prefs.getOTNeolanePerssion() || prefs.getPushPreferenceAll())
        assertEquals("T", MobileCore.recorded.last { it.name == "collectPii" }.data!!["Opted_out_app"])
        // Passes once the Firebase token differs from the old one, showing it was deleted and
        // replaced; waitFor polls because this may complete later.
        waitFor { FirebaseMessaging.getInstance().token.result.takeIf { it != token } }
    }

    @Test
    fun lifecycleAnalyticsStartOncePerForegroundAndPauseInBackground() {
        // Bringing the splash up gives the first lifecycleStart, titled app launch, and the
        // trim-memory call for a hidden UI gives the first pause.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // Stopping and starting the same activity is a return to the foreground: a second start,
        // titled app relaunch.
        splash.stop().start()
        // onTerminate gives a trackState with AppTerminate and then a final pause.
        app.onTerminate()
        // && binds tighter than ||, so this keeps every lifecycle call plus only the trackState
        // whose value is AppTerminate.
        val lifecycle = MobileCore.recorded.filter { it.name.startsWith("lifecycle") || it.name == "trackState" && it.value == "AppTerminate" }
        assertEquals(listOf("lifecycleStart", "lifecyclePause", "lifecycleStart", "trackState", "lifecyclePause"), lifecycle.map { it.name })
        // mapNotNull keeps only calls whose data has a screen title, so just the two starts
        // appear, in order.
        assertEquals(listOf("app launch", "app relaunch"), lifecycle.mapNotNull { it.data?.get(AnalyticsKeys.screenTitle) })
        assertEquals(AnalyticsKeys.deviceOS, lifecycle[0].data!![AnalyticsKeys.deviceKey])
        assertEquals("AppTerminate", lifecycle[3].data!![AnalyticsKeys.screenName])
    }

    /** Logs in on the login screen with remember-me as given; returns once the app's home screen runs. */
    private fun logIn(rememberMe: Boolean) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("ann@mail.example")
        login.findViewById<EditText>(R.id.password).setText("secret1")
        login.findViewById<CheckBox>(R.id.checkboxRememberMe).isChecked = rememberMe
        // Clicking login calls the backend; next() then waits for the screen the login starts.
        login.findViewById<android.view.View>(R.id.login_btn).performClick()
        next(login)
    }

    @Test
    fun removingTheTaskSignsOutUnlessRememberMe() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash starts CloseApplication; building it from the splash's queued service intent
        // and calling create gives a live service the test can drive directly.
        val service = Robolectric.buildService(CloseApplication::class.java, shadowOf(splash).nextStartedService).create().get()
        looper.idle()
        // Empties the queue of started activities that next() reads, so logIn's next() sees the
        // login screen's own start rather than the splash's.
        shadowOf(app).clearNextStartedActivities()
        val prefs = EvviLorApp.preferences!!

        logIn(rememberMe = false)
        service.onTaskRemoved(null)
        // Without remember-me the stored user token is cleared and the service stops itself.
        assertEquals(null, prefs.getUsersToken())
        assertTrue(shadowOf(service).isStoppedBySelf)

        logIn(rememberMe = true)
        service.onTaskRemoved(null)
        // With remember-me the token survives the task removal.
        assertFalse(prefs.getUsersToken().isNullOrEmpty())
    }
}
