package uk.co.evvilor.app.ui.main

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.cookies.OneTrustKey
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.host.BackendStandIn
import uk.co.evvilor.host.Card
import uk.co.evvilor.host.Member
import java.time.Duration
import java.util.Date

/**
 * What the main-screen tests share: the backend stand-in (started before the app is created), a
 * member signed in through the app's own login service, MainActivity started as the app starts it.
 */
abstract class MainScreenTest {

    companion object {
        lateinit var backend: BackendStandIn

        @JvmStatic @BeforeClass
        fun startBackend() {
            backend = BackendStandIn()
            System.setProperty("evvilor.backend.url", backend.start())
        }

        @JvmStatic @AfterClass
        fun stopBackend() = backend.stop()

        fun day(offset: Int) = Date(System.currentTimeMillis() + offset * 86_400_000L)
    }

    val prefs: Preferences get() = EvviLorApp.preferences!!

    fun member(email: String, vararg cards: Card) =
        backend.addMember(Member(email, "pw", "ann", "lee", cards.toList()))

    fun signIn(email: String) {
        val login = StandAloneContext.koinContext.get<DcgWebServiceLogin>()
        prefs.setUsersToken(login.login(LoginRequest(email, "pw")).blockingGet())
        prefs.storeCustomer(login.getCustomer().blockingGet())
    }

    /**
     * The consent data that the splash screen loads before any other screen opens. OneTrustKey keeps
     * the SDK of the first application this JVM started, so that one is given the data too.
     */
    private fun loadConsentData() {
        val done = object : OTCallback {
            override fun onSuccess(otSuccessResponse: OTResponse) {}
            override fun onFailure(otErrorResponse: OTResponse) {}
        }
        for (sdk in listOf(OneTrustKey.otPublishersHeadlessSDK, OTPublishersHeadlessSDK(RuntimeEnvironment.getApplication()))) {
            sdk.initOTSDKData("", "", "en", null, done)
        }
        settle()
    }

    fun main(item: Int? = null): MainActivity {
        loadConsentData()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        item?.let { intent.putExtra("CURRENT_ITEM", it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle { it.supportFragmentManager.fragments.any { f -> f.isVisible } } }
    }

    /** Runs the main looper while background calls (Retrofit, Room) come back, until [done] holds. */
    fun settle(done: (() -> Boolean)? = null) {
        repeat(if (done == null) 8 else 80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            if (done?.invoke() == true) return
        }
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTitle(): String? = dialog()?.findViewById<TextView>(R.id.title)?.text?.toString()

    fun nextStarted(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity
}
