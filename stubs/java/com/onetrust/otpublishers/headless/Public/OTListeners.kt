// Stand-in for OneTrust's headless consent SDK (not served here): only the members the app calls.
// OTPublishersHeadlessSDK calls these back from its data load, banner and preference centre.
package com.onetrust.otpublishers.headless.Public

import com.onetrust.otpublishers.headless.Public.Response.OTResponse

interface OTCallback {
    fun onSuccess(otSuccessResponse: OTResponse)
    fun onFailure(otErrorResponse: OTResponse)
}

abstract class OTEventListener {
    abstract fun onShowBanner()
    abstract fun onHideBanner()
    abstract fun onBannerClickedAcceptAll()
    abstract fun onBannerClickedRejectAll()
    abstract fun onShowPreferenceCenter()
    abstract fun onHidePreferenceCenter()
    abstract fun onPreferenceCenterAcceptAll()
    abstract fun onPreferenceCenterRejectAll()
    abstract fun onPreferenceCenterConfirmChoices()
    abstract fun onShowVendorList()
    abstract fun onHideVendorList()
    abstract fun onVendorConfirmChoices()
    abstract fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int)
    abstract fun onVendorListVendorLegitimateInterestChanged(vendorId: String, legInt: Int)
    abstract fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consentStatus: Int)
    abstract fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String, legInt: Int)
}
