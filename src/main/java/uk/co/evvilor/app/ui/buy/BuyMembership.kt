/*
 * Constructing an instance immediately opens the membership purchase page in the web view, with
 * the current user token added to the query string.
 */
package uk.co.evvilor.app.ui.buy

import android.content.Context

import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction

class BuyMembership (parent: String, context: Context?) {

    init {
        WebViewActivity.openUrl(parent, context,"https://www.members-shop.example/purchase.php?source=APP&" +
                "userToken=${commonfunction.getUserToken()}")
    }
}
