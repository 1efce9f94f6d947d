package uk.co.evvilor.app.pushnotification

import com.adobe.marketing.mobile.MobileCore
import uk.co.evvilor.app.util.commonfunction

/**
 * Registers the device's push token with Adobe Campaign (Neolane) through the Adobe Experience SDK:
 * the integration key from the manifest configures Campaign, the token becomes the push identifier,
 * and the user key goes with the profile fields of getAdditionalParameterForACS.
 */
class NeolaneFunction {
    companion object {
        const val INTEGRATION_KEY = "campaignclassic.android.integrationKey"
        const val USER_KEY = "userKey"

        /**
         * Hands the integration key (manifest meta-data adobe_integration_key, read when
         * commonfunction.context is set) to the SDK's configuration.
         */
        fun setNeolaneSetting() {
            MobileCore.updateConfiguration(mapOf(INTEGRATION_KEY to commonfunction.adobeIntegrationKey))
        }

        /**
         * Sent again whenever consent or the push settings change, so that the profile follows
         * them. An empty token clears the push identifier.
         */
        fun sendRegistrationToServer(token: String, userKey: String) {
            MobileCore.setPushIdentifier(token)
            val data = HashMap<String, String>()
            for ((key, value) in commonfunction.getAdditionalParameterForACS()) {
                data[key] = value?.toString() ?: ""
            }
            data[USER_KEY] = userKey
            MobileCore.collectPii(data)
        }
    }
}
