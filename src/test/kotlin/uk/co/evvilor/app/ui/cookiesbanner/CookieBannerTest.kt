/*
 * Checks that accepting the cookie banner on CookiesActivity starts WelcomeActivity exactly once,
 * finishes the banner screen and stores the app version for the cookies. It relies on ScreenTest's
 * backend, its nextScreen wait and its Preferences.
 */
package uk.co.evvilor.app.ui.cookiesbanner

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.evvilor.app.ui.ScreenTest
import uk.co.evvilor.app.ui.welcome.WelcomeActivity

class CookieBannerTest : ScreenTest() {

    @Test
    fun acceptingTheBannerMovesOnToWelcomeOnce() {
        // The OneTrust SDK is initialised with empty ids and callbacks that ignore the outcome;
        // the looper is then idled so that whatever the call posted has run before the screen is
        // built.
        OTPublishersHeadlessSDK(RuntimeEnvironment.getApplication()).initOTSDKData("", "", "En", null, object : OTCallback {
            override fun onSuccess(response: OTResponse) = Unit
            override fun onFailure(response: OTResponse) = Unit
        })
        shadowOf(Looper.getMainLooper()).idle()
        val cookies = Robolectric.buildActivity(CookiesActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(WelcomeActivity::class.java.name, nextScreen(cookies).component!!.className)
        // Idling again and finding no second start is what shows the move to Welcome happens only
        // once.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(cookies).nextStartedActivity)
        assertTrue(cookies.isFinishing)
        assertEquals("7.4.2", preferences.getCookiesUpdateAppVersion())
    }
}
