/*
 * Shows the cookie consent banner as soon as the activity is created, using a headless SDK
 * instance built here. A listener registered on that instance turns each user choice into a call
 * that applies the consent state and, for most choices, a request to the presenter to move on. The
 * presenter picks the destination by name and calls back into navigateTo, which starts that screen
 * and finishes this one. Separately, setupViews starts the presenter, which may navigate straight
 * away when no banner is due.
 */
package uk.co.evvilor.app.ui.cookiesbanner

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.R
import uk.co.evvilor.app.cookies.OneTrustCookies
import uk.co.evvilor.app.cookies.OneTrustKey
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.loginsignup.LoginSignupActivity
import uk.co.evvilor.app.ui.welcome.WelcomeActivity

class CookiesActivity : BaseActivity(), CookiesContract.View {

    /**
     * Tag for every log line written by the listener below.
     */
    val LOG_TAG = "OTBanner"

    override fun getLayoutResId(): Int {
        return R.layout.cookies_activity
    }

    /**
     * The parameters lambda supplies this activity under the key BANNER_VIEW, so the injected
     * presenter's view is this screen.
     */
    override val presenter: CookiesContract.Presenter by inject {
        mapOf("BANNER_VIEW" to this)
    }

    /**
     * When the SDK reports that no banner is needed, start calls navigateNext at once, and this
     * activity finishes without showing anything.
     */
    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {}

    /**
     * The listener is added before the banner is shown so that no banner event is missed. Nothing
     * is shown when the saved SDK data is null or empty, or when the SDK says the banner is not
     * needed.
     */
    private fun OTBannerShow() {

        // Step 1:- Initialise Headless SDK Object
        val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(this)

        // Step 2:- Add event listeners to the SDK
        addEventListener(otPublishersHeadlessSDK)

        // Step 3:- Retrieve the saved OTSDKData
        var OTOSDKData = otPublishersHeadlessSDK.getOTSDKData()

        // Step 4:- Only continue when the OTSDKData is not empty
        if (OTOSDKData != null && OTOSDKData.length != 0) {

            OneTrustKey.getFeatureList("C0004")

            // Step 5:- Show the banner only if the SDK says it should be shown
            if (otPublishersHeadlessSDK.shouldShowBanner()) {
                // This activity is passed as the host for the banner UI.
                otPublishersHeadlessSDK.showBannerUI(this)
            }
        }
    }



    /**
     * Every choice callback calls setOTPermissionForAllGroup to apply the current consent state.
     * Accept and confirm also navigate at once. The other callbacks only log.
     */
    private fun addEventListener(otPublishersHeadlessSDK: OTPublishersHeadlessSDK) {
        otPublishersHeadlessSDK.addEventListener(object : OTEventListener() {
            override fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consent: Int) {
                // This callback is invoked whenever a specific
                // PURPOSE CONSENT in the PREFERENCE CENTER UI is changed
                Log.i(LOG_TAG, "onPreferenceCenterPurposeConsentChanged called.  PurposeID = " + purposeId + " consentStatus = " + consent)

            }

            override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String, legInt: Int) {
                // This callback is invoked whenever a specific
                // PURPOSE LEGITIMATE INTEREST in the PREFERENCE CENTER UI is changed
                Log.i(LOG_TAG, "onPreferenceCenterPurposeLegitimateInterestChanged called. PurposeID = " + purposeId + " legitInterest = " + legInt)
            }

            override fun onHidePreferenceCenter() {
                Log.i(LOG_TAG, "onHidePreferenceCenter called.")
            }

            override fun onPreferenceCenterConfirmChoices() {
                Log.i(LOG_TAG, "onPreferenceCenterConfirmChoices called.")
                OneTrustCookies.setOTPermissionForAllGroup()
                presenter.navigateNext()
            }

            override fun onPreferenceCenterAcceptAll() {
                Log.i(LOG_TAG, "onPreferenceCenterAcceptAll called.")
                OneTrustCookies.setOTPermissionForAllGroup()
                presenter.navigateNext()
            }

            // Rejecting applies the refused permissions. Leaving the screen then depends on
            // onHideBanner, which navigates whatever the choice was.
            override fun onPreferenceCenterRejectAll() {
                Log.i(LOG_TAG, "onPreferenceCenterRejectAll called.")
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onBannerClickedAcceptAll() {
                Log.i(LOG_TAG, "onBannerClickedAcceptAll called.")
                OneTrustCookies.setOTPermissionForAllGroup()
                presenter.navigateNext()
            }

            // As with the preference-center reject, this callback does not navigate. Leaving the
            // screen waits for onHideBanner.
            override fun onBannerClickedRejectAll() {
                Log.i(LOG_TAG, "onBannerClickedRejectAll called.")
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onShowVendorList() {
                Log.i(LOG_TAG, "onShowVendorList called.")
            }

            override fun onHideVendorList() {
                Log.i(LOG_TAG, "onHideVendorList called.")
            }

            // After an accept, this is the second call to navigateNext. navigateTo ignores it
            // because the activity is already finishing.
            override fun onHideBanner() {
                Log.i(LOG_TAG, "onHideBanner called.")
                presenter.navigateNext()
            }

            override fun onShowBanner() {
                Log.i(LOG_TAG, "onShowBanner called.")
            }

            override fun onShowPreferenceCenter() {
                Log.i(LOG_TAG, "onShowPreferenceCenter called.")
            }

            override fun onVendorConfirmChoices() {
                Log.i(LOG_TAG, "onVendorConfirmChoices called.")
            }

            override fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int) {
                Log.i(LOG_TAG, "onVendorListVendorConsentChanged called. vendorId = " + vendorId + " consentStatus = " + consentStatus)
            }

            override fun onVendorListVendorLegitimateInterestChanged(vendorId: String, legInt: Int) {
                Log.i(LOG_TAG, "onVendorListVendorLegitimateInterestChanged called. vendorId = " + vendorId + " legitInterest = " + legInt)
            }
        })
    }



    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    /**
     * For example, a banner accept calls navigateNext, which leads to navigateTo("WELCOME_VIEW").
     * That starts the welcome screen and finishes this one. The later onHideBanner then reaches
     * this check and returns. An unrecognised name starts nothing but still finishes the activity.
     */
    override fun navigateTo(view: String) {
        // The banner reports a choice and then its closing; only the first moves on.
        if (isFinishing) return
        when(view) {
            "WELCOME_VIEW" -> WelcomeActivity.startAsModal(screenName, this, true, "")
            "LOGIN_SIGNUP_VIEW" -> LoginSignupActivity.startAsModal(screenName, this, true)
            "CLOSE_PAGE" -> finish()
        }
        // Runs for every name, so this screen always leaves the back stack after starting the next
        // one.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same layout that getLayoutResId reports.
        setContentView(R.layout.cookies_activity)
        //  make the app full screen.
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Hides the status bar. The decor flag above also lets the layout extend behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Runs only after the content view and full-screen flags are set, so the banner opens over
        // a prepared window.
        OTBannerShow()
    }
}
