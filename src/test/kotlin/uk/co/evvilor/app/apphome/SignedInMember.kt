package uk.co.evvilor.app.apphome

import android.content.Intent
import android.os.Looper
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.time.Duration
import java.util.Date

/** Test help for the screens after sign-in: the backend stand-in, its members, and a sign-in as LoginPresenter makes it. */
object SignedInMember {
    const val PASSWORD = "Secret123"

    /** Starts the stand-in and points the app at it; call before the application is created. */
    fun backend() = BackendStandIn().also { System.setProperty("evvilor.backend.url", it.start()) }

    /** Adds a member with one membership valid for a month, of the given partner, with the logo at the given URL. */
    fun add(backend: BackendStandIn, email: String, number: String, partner: String? = null, logo: String = "") =
        backend.addMember(Member(email, PASSWORD, "ada", "Member", listOf(Card(number, name = "Ada Member",
            expiryDate = Date(System.currentTimeMillis() + 30 * 86_400_000L), partnerImage = logo, partnerName = partner))))

    fun signIn(email: String) {
        val service = StandAloneContext.koinContext.get<DcgWebServiceLogin>()
        val preferences = EvviLorApp.preferences!!
        preferences.setUsersToken(service.login(LoginRequest(email, PASSWORD)).blockingGet())
        preferences.storeCustomer(service.getCustomer().blockingGet())
    }

    /** Opens home through the log-in hub, as the app does for a member who is signed in when it starts. */
    fun homeThroughHub(): ActivityController<AppHomeActivity> {
        val hub = Robolectric.buildActivity(LoginSignupActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginSignupActivity::class.java).putExtra("navigateTo", "")).setup().get()
        return Robolectric.buildActivity(AppHomeActivity::class.java, shadowOf(hub).nextStartedActivity).setup().also { idle() }
    }

    /** Runs the main looper while the app's background calls to the stand-in come back (about a second). */
    fun idle() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
}
