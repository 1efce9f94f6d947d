/*
 * Pairs a OneTrustFeatureKey feature name with an SDK ID string.
 */
package uk.co.evvilor.app.model.onetrust

import uk.co.evvilor.app.cookies.OneTrustFeatureKey

data class OTSDKList(val featureName: OneTrustFeatureKey, val sdkid: String)
