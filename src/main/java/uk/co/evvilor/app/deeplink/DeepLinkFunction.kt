/*
 * Parses an incoming deep link Uri into a DeepLink model and keeps it in one process-wide
 * companion slot. The Uri overload reads the p query parameter as the path, gathers optional
 * parameters through getDeepLinkAdditionalParameter, and stores the result through the DeepLink?
 * overload. Each set call replaces whatever was stored, and getDeepLinkData returns the latest
 * value or null.
 */
package uk.co.evvilor.app.deeplink

import android.net.Uri
import android.util.Log
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import uk.co.evvilor.app.model.deeplink.DeepLink
import uk.co.evvilor.app.model.deeplink.DeepLinkOptional

class DeepLinkFunction {

    companion object {

        private var deepLinkData: DeepLink? = null

        fun setDeepLinkData(uri: Uri) {
            // If there is no p parameter, the stored link is cleared instead of keeping one from
            // an earlier Uri. A bare null can only match the DeepLink? overload.
            val path = uri?.getQueryParameter("p") ?: return setDeepLinkData(null)
            Log.i("DeepLink",path.toString())
            val optionalParameters = getDeepLinkAdditionalParameter(path.toString(),uri)
            val model = DeepLink(path,optionalParameters)
            setDeepLinkData(model)
            Log.i("DeepLinkCom",getDeepLinkData().toString())
        }

        fun setDeepLinkData(deepLink: DeepLink?) {
            deepLinkData = deepLink
        }

        private fun getDeepLinkAdditionalParameter(path: String,uri: Uri?): java.util.ArrayList<DeepLinkOptional> {
            try {
                val arrayList = java.util.ArrayList<DeepLinkOptional>()
                // This is a substring match, so any path containing webpage takes this branch.
                // Links on this branch yield at most the weburl entry.
                if(path.indexOf(DeepLinkKey.webpage.toString()) >= 0 || path.indexOf(DeepLinkKey.webpagedc.toString()) >= 0) {
                    // The web URL is taken raw from the decoded link, so its own query string stays intact
                    val value = URLDecoder.decode(uri.toString(), StandardCharsets.UTF_8.name())
                    if(value.indexOf(DeepLinkOptionalKey.weburl.toString()) >= 0) {
                        val urlValue = value.substring(value.indexOf(DeepLinkOptionalKey.weburl.toString()),value.length)
                        val weburL = urlValue.substring(urlValue.indexOf("=") + 1,urlValue.length)
                        arrayList.add(DeepLinkOptional(DeepLinkOptionalKey.weburl.toString(), weburL))
                    }
                }else {
                    // Every other path records each optional key whose value is non-empty, in enum
                    // declaration order.
                    DeepLinkOptionalKey.values().forEach { deepLinkKey ->
                        val value: String? = uri?.getQueryParameter(deepLinkKey.toString())
                        if (!value.isNullOrEmpty()) {
                            try {
                                val key = deepLinkKey.toString()
                                arrayList.add(DeepLinkOptional(key, value))
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                }
                return arrayList
            }
            catch (ignore : Exception) {
               throw ignore
            }
        }

        fun getDeepLinkData(): DeepLink? {
            return deepLinkData
        }
    }
}
