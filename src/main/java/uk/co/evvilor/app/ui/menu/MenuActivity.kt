/*
 * Hosts the account menu screen: the injected presenter builds the menu list and handles item
 * taps, and calls back into this activity to open web pages, switch screens or show errors. Each
 * resume re-attaches the close button, the list adapter and the click listener. Navigation
 * requests arrive through navigateToView, and every non-empty view name except SIGN_OUT ends by
 * finishing this activity through navigateTo.
 */
package uk.co.evvilor.app.ui.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.ListView
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity

class MenuActivity  : BaseActivity(), MenuContract.View {
    /**
     * The presenter is resolved lazily on first access, with this activity passed in under the
     * MENU_VIEW key.
     */
    override val presenter: MenuContract.Presenter by inject { mapOf("MENU_VIEW" to this) }

    override fun getLayoutResId(): Int =
        R.layout.menu_activity

    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {}

    override fun onFragmentAttached(tag: String) {
        // Nothing to do
    }

    override fun onFragmentDetached(tag: String) {
        // Nothing to do
    }

    override fun openExternalUrl() {
        WebViewActivity.openUrl(screenName, this, "https://www.savings.example")
    }

    override fun clearWebCache() {
        // Clears every cookie in the app's shared WebView cookie store; the empty callback ignores
        // whether any were removed.
        CookieManager.getInstance().removeAllCookies { }
    }

    /**
     * CLOSE_PAGE only falls through to finish(), SPLASH_VIEW starts the splash screen first, and
     * any other name returns early, so the activity stays open.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "CLOSE_PAGE" -> {
            }
            "SPLASH_VIEW" -> {
                val intent = Intent(this, SplashActivity::class.java)
                startActivity(intent)
            }
            else -> return
        }
        finish()
    }

    override fun navigateToView(view: String, url: String, urlHeader: String, index: Int, webPageName: String) {
        when (view) {
            "WEB_VIEW" ->
                WebViewActivity.openUrl(screenName, this, url, null, urlHeader = urlHeader, webPageName = webPageName)
            "WEB_VIEW_FAQ" ->
                WebViewActivity.openUrl(screenName, this, presenter.appHomeConfiguration?.app_urls?.faq ?: "https://faqs.eatery.example/s/", null, urlHeader, 5, false, "FAQ")
            "WEB_VIEW_ORDER" ->
                presenter.requestJWTToken("https://accounts.example/account/orders", "X-Auth-Token", "Order History")
            "WEB_VIEW_UPGRADE" ->
                WebViewActivity.openUrl(screenName,this, "https://www.eatery.example/purchase.php?source=APP"+"&userToken=" + presenter.userToken, null, urlHeader, 0, false, "Upgrade")
            "SIGN_OUT" -> {
                presenter.onSignOutPressed()
            }
            "DISCOVER_VIEW" -> {
                MainActivity.startFromModal(screenName,this, false, index)
            }
            else -> {
            }
        }
        // Unmatched non-empty names also close the screen. Sign-out is left to the presenter, and
        // an empty name changes nothing.
        if (view.isNotEmpty() && view != "SIGN_OUT") {
            navigateTo("CLOSE_PAGE")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.menu_activity)
    }

    override fun onResume() {
        super.onResume()
        setupView()
    }

    fun setupView() {
        findViewById<ImageView>(R.id.title_close_button).setOnClickListener { finish() }

        // Rebuilt on every resume, so the list reflects presenter state after returning from
        // another screen.
        findViewById<ListView>(R.id.menuListView).adapter = presenter.accountMenuAdapter(this)
        findViewById<ListView>(R.id.menuListView).setOnItemClickListener { _, _, position, _ ->
            if (presenter.accountMenuItemClick(this, position)) {
                findViewById<ListView>(R.id.menuListView).adapter = presenter.accountMenuAdapter(this)
            }
        }
    }

    override fun showInvalidTokenError() {
        DialogFactory.showMessage(this, getString(R.string.error_title_general_network), getString(R.string.please_try_again_or_click_here))
    }


    companion object {

        private const val menuFor = "Menu"


        /**
         * Start this activity to show the selected menu.
         *
         * @param parent    The calling screen name.
         * @param openMenu  The menu to open.
         */
        fun startFromModal(parent: String, context: Context?, fromModal: Boolean = true, openMenu: String = "Menu") =
                context?.let {
                    // With a null context nothing starts and null is returned; the menu name is
                    // stored under the extra key held in menuFor.
                    it.startActivity(Intent(it, MenuActivity::class.java)
                            .putExtra("startfrommodal",fromModal)
                            .putExtra(menuFor, openMenu)
                    )
                }
    }
}
