package uk.co.evvilor.app.ui.menu

import android.content.Context
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.apphome.AppHomeTile
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

/**
 * The contract between the Menu Views and the Presenter
 */
interface MenuContract {

    /**
     * The Presenter can interact with the view methods
     */
    interface View : BaseView<Presenter>, Navigator {
        fun clearWebCache()
        /**
         * The view strings handled here are "CLOSE_PAGE" and "SPLASH_VIEW". Any other value is
         * ignored.
         */
        override fun navigateTo(view: String)
        fun openExternalUrl()

        fun showGeneralNetworkError()

        /**
         * Update the view to show an invalid token error
         */
        fun showInvalidTokenError()

        fun showNoConnectionError()

        fun showServerError()

        fun showTimeoutError()

        /**
         * The view string selects the target. The url, urlHeader, index and webPageName arguments
         * are used only by some targets.
         */
        fun navigateToView(view: String, url: String, urlHeader: String, index: Int, webPageName: String)
    }

    /**
     * The View can interact with the presenter methods
     */
    interface Presenter : BasePresenter<View> {

        val homeTile: ArrayList<AppHomeTile>?

        val appHomeConfiguration: AppHomeConfiguration?

        val userToken: String

        fun accountMenuAdapter(context: Context): AccountMenuListAdapter
        /**
         * A true result tells the view to rebuild its list adapter.
         */
        fun accountMenuItemClick(context: Context, index: Int): Boolean

        /**
         * authToken holds the name of the header, for example "X-Auth-Token", not the token value.
         */
        fun requestJWTToken(url: String, authToken: String, webPageName: String)

        fun onSignOutPressed()

        fun onMenuClick(index: Int)
    }
}
