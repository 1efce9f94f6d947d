/*
 * Decides where the app goes once the cookie banner is done. On start, it skips the banner
 * entirely when the SDK reports that none is needed.
 */
package uk.co.evvilor.app.ui.cookiesbanner

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction

class CookiesPresenter(override var view: CookiesContract.View,
                       private val preferences: Preferences)
    : AbstractPresenter<CookiesContract.View, CookiesContract.Presenter>(), CookiesContract.Presenter {

    override fun navigateNext() {
        // Stores this fixed version string on every navigation, including the skip path taken from
        // start.
        preferences.setCookiesUpdateAppVersion("7.4.2")

        // From the splash, with the welcome screen skipped and the update already informed, the
        // app goes to login/signup. From the splash otherwise, it goes to the welcome screen. If
        // the banner was not opened from the splash, the page just closes.
        if(commonfunction.isBannerFromSplash()) {
            if(preferences.wasWelcomeScreenSkipped() && preferences.wasUpdateInformed()){
                if(commonfunction.isLoginFromUser()) {
                    // The flag is cleared before the login page opens.
                    commonfunction.setLoginFromUser(false)
                }
                //open the login/signup page as a modal
                view.navigateTo("LOGIN_SIGNUP_VIEW")
                return
            }

            view.navigateTo("WELCOME_VIEW")
        } else
            view.navigateTo("CLOSE_PAGE")
    }

    override fun onBackPressed() {
    }

    override fun start() {
        // This instance is built from the application context and is separate from the one the
        // activity uses to show the banner.
        val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(EvviLorApp.applicationContext())
        var banner = otPublishersHeadlessSDK.shouldShowBanner()
        // When a banner is due, nothing happens here. The activity's listener callbacks drive
        // navigation instead.
        if (!banner) {
            navigateNext()
        }
    }
}
