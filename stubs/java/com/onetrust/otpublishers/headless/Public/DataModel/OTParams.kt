// Stand-in for OneTrust's headless consent SDK (not served here): only the members the app calls.
// The parameters are kept as given; the stand-in has no geolocation rules or themes to apply them to.
package com.onetrust.otpublishers.headless.Public.DataModel

class OTSdkParams private constructor(val countryCode: String?, val bannerHeightRatio: String?) {
    class SdkParamsBuilder {
        private var countryCode: String? = null
        private var bannerHeightRatio: String? = null
        fun setOTCountryCode(code: String) = apply { countryCode = code }
        fun setOtBannerHeightRatio(ratio: String) = apply { bannerHeightRatio = ratio }
        fun build() = OTSdkParams(countryCode, bannerHeightRatio)

        companion object {
            @JvmStatic fun newInstance() = SdkParamsBuilder()
        }
    }
}

class OTUXParams private constructor(val theme: String?) {
    class OTUXParamsBuilder {
        private var theme: String? = null
        fun setOTSDKTheme(name: String) = apply { theme = name }
        fun build() = OTUXParams(theme)

        companion object {
            @JvmStatic fun newInstance() = OTUXParamsBuilder()
        }
    }
}
