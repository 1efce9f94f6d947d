/*
 * Passed to MobileCore.start; when the SDK invokes it, it configures Adobe with the launch ID and
 * logs that ID.
 */
package uk.co.evvilor.app

import android.util.Log
import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.MobileCore

class GSAdobeAnalytics<T> : AdobeCallback<T> {

    override fun call(o: T) {
        MobileCore.configureWithAppID(AnalyticsKeys.launchID)
        Log.d("LaunchCode", AnalyticsKeys.launchID)
    }
}
