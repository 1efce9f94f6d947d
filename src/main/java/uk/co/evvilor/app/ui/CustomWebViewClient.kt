/*
 * Intercepts WebView navigation: a membership signup link goes to the host activity, URLs under
 * configured prefixes reload with webview=true appended, and main-frame load errors are reported.
 * The host is reached by casting the context to ActivityAppHomeBridge, and those calls are skipped
 * otherwise.
 */
package uk.co.evvilor.app.ui

import android.content.Context
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import uk.co.evvilor.app.BuildConfig
import uk.co.evvilor.app.util.commonfunction

class CustomWebViewClient(context: Context) : WebViewClient() {
    private val context: Context = context

    private fun updateMembershipFromApi() {
        commonfunction.setLoadUrl(false)
        (context as? ActivityAppHomeBridge)?.updateMembership()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame failures count, so a broken image or iframe does not raise the error
        // page.
        if (request.isForMainFrame)
            (context as? ActivityAppHomeBridge)?.errorPageLoad()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        val urlsToFind = BuildConfig.URLS_TO_ADD_PARAM_TO
        val paramToAdd = "webview=true"

        if (urlsToFind.isEmpty() || paramToAdd.isEmpty())
            return false

        // When offline, navigation is left to the WebView unchanged.
        if (!commonfunction.InternetCheck())
            return false

        val url = request?.url.toString()
        Log.i("URLLOAD", url)

        if (url.contains("gourmetsociety://membershipsignup/?") == true) {
            // Returning true stops the WebView from trying to load the custom scheme itself.
            updateMembershipFromApi()
            return true
        }

        // Reload matching URLs with the webview parameter appended, unless it is already present
        for (str in urlsToFind) {
            // The contains check prevents a reload loop, because the reloaded URL already carries
            // the parameter; for example a/b becomes a/b?webview=true and a/b?x=1 becomes
            // a/b?x=1&webview=true.
            if (url.startsWith(str) == true && !url.contains(paramToAdd)) {
                var newUrl = ""
                if (url.contains("?")) {
                    newUrl = url + "&" + paramToAdd
                } else {
                    newUrl = url + "?" + paramToAdd
                }
                if (view == null)
                    return true
                view.loadUrl(newUrl)
                return true
            }
        }
        return false
    }
}
