/*
 * Shows the Plus screen, which hosts either a WebView of member content or a panel of join, buy
 * and activate actions, with a presenter deciding which. The fragment wires its buttons and
 * WebView callbacks in setupView, which runs on view creation and on each resume. It then asks the
 * presenter to refresh and to supply a partner logo. The presenter calls back into showSignedIn,
 * showSignedOut and the loading methods. The isSignedIn flag those methods set decides whether
 * page progress is forwarded and whether a restored connection reloads the page. Back presses walk
 * the WebView history before leaving the screen.
 */
package uk.co.evvilor.app.ui.main.plus

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.CustomWebViewClient
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.util.commonfunction

class PlusFragment : BaseFragment(), PlusContract.View, BackFlagInterface {

    /**
     * Set by showSignedIn and cleared by showSignedOut: true only after a non-empty URL was loaded. It gates progress
     * handling and reload on reconnect.
     */
    private var isSignedIn = false

    /**
     * Resolved lazily by Koin on first use, passing this fragment under the key "PLUS_VIEW" so the
     * presenter is built around this view.
     */
    override val presenter: PlusContract.Presenter by inject(parameters = { mapOf("PLUS_VIEW" to this) })

    override fun getFragmentTag(): String = PlusFragment::class.java.simpleName

    override fun getLayoutResId(): Int = R.layout.plus_fragment

    /**
     * Analytics fields are set at construction, before any lifecycle callback reads them.
     */
    init {
        screenName = AnalyticsKeys.plusScreen
        screenTitle = ""
        siteCategory = AnalyticsKeys.siteCategoryPlus
        sitePageType = AnalyticsKeys.siteCategoryPlus
        sitePageCategory = AnalyticsKeys.siteCategoryPlus
    }

    override fun setUpViews() {

    }

    override fun releaseResources() {

    }

    private fun goBack() {
        view!!.findViewById<WebView>(R.id.web_view).goBack()
    }

    /**
     * Called from both onViewCreated and onResume, so every listener and client here is reassigned
     * on each resume and autoRefresh runs again each time.
     */
    private fun setupView() {

        presenter.autoRefresh(activity?.applicationContext)

        view!!.findViewById<TextView>(R.id.join).setOnClickListener {
            presenter.onJoinPressed()
        }

        view!!.findViewById<TextView>(R.id.buy_card).setOnClickListener {
            presenter.onBuyCardPressed()
        }

        view!!.findViewById<TextView>(R.id.activate_card).setOnClickListener {
            presenter.onActivateCardPressed()
        }
        // Re-reads the link's text as HTML so its markup shows as styled text; flag 0 selects the
        // legacy parsing mode.
        view!!.findViewById<TextView>(R.id.please_login_link).text = Html.fromHtml(view!!.findViewById<TextView>(R.id.please_login_link).text.toString(), 0)
        view!!.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        view!!.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        // This client stays in place only until showSignedIn installs a CustomWebViewClient for a
        // loaded URL; the next setupView call puts it back, and until then the back-arrow updates
        // below do not run.
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = (object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {

                // When offline, the loading bar is shown instead of the back arrow being updated.
                if (!commonfunction.InternetCheck()) {
                    showLoading()
                } else {
                    // Page callbacks can arrive after the fragment is detached, and view!! below
                    // would then throw.
                    if (!isAdded) return

                    this@PlusFragment.view!!.findViewById<ImageView>(R.id.back_arrow).visibility = if (canGoBack()) View.VISIBLE else View.GONE
                }
            }
        })

        view!!.findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {

                if (!commonfunction.InternetCheck()) {
                    showLoading()
                } else {
                    // Progress is forwarded only after showSignedIn has loaded a non-empty URL.
                    if (isSignedIn) {
                        presenter.handlePageLoading(progress)
                    }
                }
            }
        }

        view!!.findViewById<TextView>(R.id.please_login_link).setOnClickListener {
            presenter.onLoginPressed()
        }

        view!!.findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            onBackPressed()
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        setupView()
        presenter.refreshUi()
        // A non-null logo swaps the normal header for the partner header; null clears the image
        // and shows the normal header again.
        val partnerLogo = presenter.getPartnerLogo()
        if (partnerLogo != null) {
            view!!.findViewById<ImageView>(R.id.logo_partner).setImageBitmap(partnerLogo)
            view!!.findViewById<LinearLayout>(R.id.linear_layout_partner_logo).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.linear_layout_normal).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.logo_partner).setImageBitmap(null)
            view!!.findViewById<LinearLayout>(R.id.linear_layout_partner_logo).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.linear_layout_normal).visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    override fun navigateTo(view: String) {
        // Requires the host activity to be a BaseActivity, or the cast throws. Unrecognised view
        // names open nothing.
        val screenName = (activity as BaseActivity).screenName
        when (view) {
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, activity, true)
            "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(screenName, activity, true, false)
            "BUY_MEMBERSHIP" -> BuyMembership(screenName, activity)
            "ADD_CARD_VIEW" -> AddCardActivity.startAsModal(screenName, activity, true)
        }
    }

    /**
     * Returns true when the WebView stepped back in its history, so the caller should not handle
     * the press; false leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    fun canGoBack(): Boolean {
        return view!!.findViewById<WebView>(R.id.web_view).canGoBack()
    }

    /**
     * The join panel is hidden in both branches. For example, null or "" clears isSignedIn and
     * shows the invalid membership panel instead of the web content.
     */
    override fun showSignedIn(url: String?) {
        view!!.findViewById<ConstraintLayout>(R.id.join_container).visibility = View.GONE

        when {
            url != null && url.isNotEmpty() -> {
                isSignedIn = true
                view!!.findViewById<WebView>(R.id.web_view).webViewClient = CustomWebViewClient(activity!!)
                view!!.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
                view!!.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
                view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
                view!!.findViewById<ConstraintLayout>(R.id.webview_container).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.invalid_membership_container).visibility = View.GONE
            }
            else -> {
                isSignedIn = false
                view!!.findViewById<ConstraintLayout>(R.id.webview_container).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.invalid_membership_container).visibility = View.VISIBLE
            }
        }
    }

    override fun showSignedOut() {
        isSignedIn = false
        view!!.findViewById<ConstraintLayout>(R.id.join_container).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.webview_container).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.invalid_membership_container).visibility = View.GONE
    }

    override fun showLoading() {
        // The lookup result is checked for null before use, so a layout without a loading bar
        // leaves the call with no effect.
        if (view!!.findViewById<LinearLayout>(R.id.loading_bar) != null) {view!!.findViewById<LinearLayout>(R.id.loading_bar).visibility = View.VISIBLE}
    }

    override fun hideLoading() {
        if (view!!.findViewById<LinearLayout>(R.id.loading_bar) != null) {view!!.findViewById<LinearLayout>(R.id.loading_bar).visibility = View.GONE}
        // Hiding the bar is also when the back arrow is refreshed against the current WebView
        // history.
        if (view!!.findViewById<ImageView>(R.id.back_arrow) != null) {view!!.findViewById<ImageView>(R.id.back_arrow).visibility = if (canGoBack()) View.VISIBLE else View.GONE}
    }

    override fun onConnectionEstablished() {
        // Only content loaded while signed in is reloaded; in the other states nothing happens.
        if (isSignedIn) {
            view!!.findViewById<WebView>(R.id.web_view)?.reload()
        }
    }

    companion object {

        fun newInstance(): PlusFragment {

            return PlusFragment()
        }
    }
}
