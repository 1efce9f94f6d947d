/*
 * Hosts a WebView screen that loads a URL passed in through the launch Intent and shows a loading
 * bar, a blank offline view and one of several header layouts. Callers start it through openUrl,
 * which packs the URL, an optional "name:value" request header, header style, page title and
 * origin flags into extras, and setupView reads them back in onCreate. Page progress goes from the
 * WebChromeClient to the presenter, which calls back showLoading or hideLoading. Back handling
 * first walks the WebView history, then falls back to flags from the Intent and the
 * isJourneyComplete state.
 */
package uk.co.evvilor.app.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import kotlinx.android.synthetic.main.webview_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.ActivityAppHomeBridge
import uk.co.evvilor.app.ui.CustomWebViewClient
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.util.commonfunction

class WebViewActivity : BaseActivity(), ActivityAppHomeBridge, WebViewContract.View {

    init {
        screenName = AnalyticsKeys.webViewScreen
        screenTitle = "gourmet society"
    }

    companion object {
        private const val URL = "url"
        private const val URLHeader = "urlHeader"
        private const val isFromRestaurant = "isRestaurant"
        private const val headeroption = "HeaderOption"
        private const val webPageHeaderName = "webPageName"
        /**
         * Does nothing when context is null; isRestaurant "Y" later makes back navigation open the
         * details screen as a modal.
         */
        fun openUrl(
            parent: String,
            context: Context?,
            url: String,
            isRestaurant: String? = "",
            urlHeader: String = "",
            pageHeaderOption : Int = 0,
            accountHeader : Boolean = false,
            webPageName : String = ""
        ) {
            if (context != null) {
                context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(URL, url)
                        .putExtra(isFromRestaurant, isRestaurant)
                        .putExtra(URLHeader, urlHeader)
                        .putExtra(headeroption, pageHeaderOption)
                        .putExtra("isHeaderVisible", accountHeader)
                        .putExtra(webPageHeaderName, webPageName)
                        .putExtra(AnalyticsKeys.activityName,parent)
                )
            }
        }
    }

    /**
     * Turns a single "name:value" string into a one-entry header map, e.g. "X-Key:abc" gives
     * {"X-Key" to "abc"}; a null or empty string gives an empty map.
     */
    private fun getCustomHeaders (header : String?): Map<String, String> {
        val requestHeader = HashMap<String,String>()
        if(header == null || header.isEmpty()){
            return requestHeader
        }
        requestHeader[header.split(':')[0]] = header.split(':')[1]
        return requestHeader
    }

    override fun errorPageLoad() {
    }

    /**
     * Resolved lazily by Koin on first use, which is in onCreate, with this activity passed in as
     * the "WEB_VIEW" parameter.
     */
    override val presenter : WebViewContract.Presenter by inject(parameters = { mapOf("WEB_VIEW" to this) })
    /**
     * Set by updateMembership; once true, backButton closes the screen instead of stepping back
     * through web history.
     */
    var isJourneyComplete = false

    override fun getLayoutResId(): Int =
        R.layout.webview_activity

    override fun navigateTo(view: String) {
        when (view) {
            "DISCOVER_DETAILS_VIEW" -> {
                // The screen is finished before the modal starts, so back from the details screen
                // does not return to this page.
                finish()
                DiscoverDetailsActivity.startAsModal(AnalyticsKeys.useCardScreen, this, true)
            }
        }
    }

    override fun hideLoading() {
        loading_bar.visibility = View.GONE

    }

    override fun showLoading() {
        loading_bar.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Web history is used up first; the restaurant and default paths only run once there is no
        // page left to go back to.
        if(web_view.canGoBack()){
            web_view.goBack()
        }
        else if(intent.getStringExtra(isFromRestaurant) == "Y"){
            navigateTo("DISCOVER_DETAILS_VIEW")
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The string template turns a missing extra into the text "null".
        AnalyticsKeys.Value.previousScreen = "${intent.getStringExtra(AnalyticsKeys.activityName)}"
        setBaseCoBrandedLogo(presenter.getPartnerLogo())
        setupView()
    }

    override fun setupViews() {

    }

    override fun onResume() {
        // Set before calling through, so the value is already in place while the base onResume
        // runs.
        screenState = AnalyticsKeys.screenStateLoaded
        super.onResume()
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun releaseViews() {

    }

    fun setupView() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        web_view.webViewClient = CustomWebViewClient(this@WebViewActivity)
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // While offline, the blank layout and loading bar stay up whatever the progress;
                // online, the presenter decides from the progress value.
                if (!commonfunction.InternetCheck()) {
                    blankLayout.visibility = View.VISIBLE
                    showLoading()
                } else {
                    blankLayout.visibility = View.GONE
                    presenter.handlePageLoading(progress)
                }
            }
        }

        // Cache and cookies are cleared before any page loads, so the page does not reuse stored
        // data from earlier visits.
        web_view.clearCache(true)
        CookieManager.getInstance().removeAllCookies { }

        //Header Styles for Webview
        val headerStyle = intent.getIntExtra(headeroption,-2)
        setHeaderOption(headerStyle)

        // Style 7 and -2 are checked first; for any other style the isHeaderVisible extra alone
        // decides whether headerSection shows.
        when {
            headerStyle == 7 -> {
                headerLayout.visibility = View.GONE
                toolbar.visibility = View.GONE
                pageHeaderDC.visibility = View.VISIBLE
            }
            headerStyle == -2 -> {
                headerLayout.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
            }
            !intent.getBooleanExtra("isHeaderVisible",false) -> {
                headerSection.visibility = View.GONE
            }
            else -> {
                headerSection.visibility = View.VISIBLE
            }
        }

        if(intent.getStringExtra(webPageHeaderName) == null || intent.getStringExtra(webPageHeaderName)!!.isEmpty()){
            layoutPageName.visibility = View.GONE
        }
        else{
            layoutPageName.visibility = View.VISIBLE
            // The "WEB_PAGE_DEEPLINK" marker keeps the page-name row visible but with empty text.
            textviewPageName.text = if(intent.getStringExtra(webPageHeaderName) == "WEB_PAGE_DEEPLINK") "" else intent.getStringExtra(webPageHeaderName)
        }
        var url = intent.getStringExtra(URL)
        if (url != null) {
            // Every "{mid}" is replaced, e.g. "…pubref:{mid}" with default membership "123"
            // becomes "…pubref:123"; URLs without "pubref:{mid}" load unchanged.
            if (url.contains("pubref:{mid}")) {
                url = url.replace(
                    "{mid}",
                    presenter.getDefaultMembership()
                )
            }
            if (!intent.getStringExtra(URLHeader).isNullOrEmpty()) {
                web_view.loadUrl(url, getCustomHeaders("${intent.getStringExtra(URLHeader)}"))
                // When a custom header is sent, the page-name row is hidden even if a page name
                // was given.
                layoutPageName.visibility = View.GONE
            }
            else{
                web_view.loadUrl(url)

            }

        }

        back_arrow.setOnClickListener {
            onBackPressed()
        }

        buttonBack.setOnClickListener {
            onBackPressed()
        }

        // Closes the screen at once, skipping web history.
        layout_backNavigation.setOnClickListener {
            finish()
        }

        backButton.setOnClickListener{
            // Offline, stepping back through web history is skipped and the screen just closes.
            if(isJourneyComplete || !commonfunction.InternetCheck())
                finish()
            else
                onBackPressed()
        }

        // The partner-logo row and the normal row are shown in turn, so exactly one of them is
        // visible.
        if(presenter.getPartnerLogo() != null){
            logo_partner.setImageBitmap(presenter.getPartnerLogo())
            linear_layout_partner_logo.visibility = View.VISIBLE
            linear_layout_normal.visibility = View.GONE
        }
        else{
            logo_partner.setImageBitmap(null)
            linear_layout_partner_logo.visibility = View.GONE
            linear_layout_normal.visibility = View.VISIBLE
        }


    }

    override fun updateMembership() {
        presenter.updateMembership()
        isJourneyComplete = true
    }
}
