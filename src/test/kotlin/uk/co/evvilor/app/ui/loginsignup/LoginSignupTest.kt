/*
 * Exercises the login/signup hub, which hub builds from a given intent (a plain one by default).
 * Each of its four buttons starts its own screen, and a deep link naming a page is followed once
 * and then cleared. A link with no page clears any link stored earlier, and a user already signed
 * in goes to AppHome with a launch event posted.
 */
package uk.co.evvilor.app.ui.loginsignup

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import kotlinx.android.synthetic.main.login_activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import uk.co.evvilor.app.R
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.forgotten.ForgottenPswActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.signup.SignUpActivity
import uk.co.evvilor.app.ui.welcome.WelcomeActivity
import uk.co.evvilor.host.Member

class LoginSignupTest : ScreenTest() {

    private fun hub(intent: Intent = Intent(RuntimeEnvironment.getApplication(), LoginSignupActivity::class.java)) =
        Robolectric.buildActivity(LoginSignupActivity::class.java, intent).setup().get()

    @Test
    fun eachChoiceOpensItsScreen() {
        val hub = hub()
        // The same hub serves all four clicks, each checked against the screen its pair names;
        // only the signup intent must also carry the free-signup flag set true.
        for ((button, screen) in listOf(R.id.buttonLogin to LoginActivity::class, R.id.buttonSignup to SignUpActivity::class,
                R.id.buttonActivateCardHere to MembershipActivity::class, R.id.buttonFindOutMore to WelcomeActivity::class)) {
            hub.findViewById<TextView>(button).performClick()
            val next = nextScreen(hub)
            assertEquals(screen.java.name, next.component!!.className)
            if (screen == SignUpActivity::class) assertTrue(next.getBooleanExtra("freesignup", false))
        }
    }

    @Test
    fun aLinkThatOpensTheHubIsFollowedOnce() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("evvilor://open?p=forgetpassword"))
            .setClass(RuntimeEnvironment.getApplication(), LoginSignupActivity::class.java)
        // The p parameter names the page, here the forgotten-password screen; after following it
        // the hub must leave no stored link behind, so it is not followed again.
        assertEquals(ForgottenPswActivity::class.java.name, nextScreen(hub(link)).component!!.className)
        assertNull(DeepLinkFunction.getDeepLinkData())
    }

    @Test
    fun aLinkWithNoPageOpensTheHubAndDropsTheEarlierLink() {
        // A link stored earlier must not survive an opening link that names no page.
        DeepLinkFunction.setDeepLinkData(Uri.parse("evvilor://open?p=restaurant"))
        hub(Intent(Intent.ACTION_VIEW, Uri.parse("evvilor://open")).setClass(RuntimeEnvironment.getApplication(), LoginSignupActivity::class.java))
        assertNull(DeepLinkFunction.getDeepLinkData())
    }

    @Test
    fun aSignedInUserGoesStraightToAppHome() {
        backend.addMember(Member("jo@example.com", "Secret123", "Jo", "Kim"))
        // Signing in through the real login screen leaves the customer stored, which the fresh hub
        // then finds.
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            email.setText("jo@example.com")
            password.setText("Secret123")
            login_btn.performClick()
            nextScreen(this)
        }
        val hub = hub()
        assertEquals(AppHomeActivity::class.java.name, nextScreen(hub).component!!.className)
        assertTrue(hub.isFinishing)
        waitFor { backend.events().any { it["event"].asString == "CUSTOMER_APP_LAUNCH" } }
    }
}
