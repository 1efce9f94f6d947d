/*
 * Sets the contract between the home screen's presenter and its view. The view forwards lifecycle
 * and tap events to the presenter, and the presenter loads configuration, images and tile data,
 * then calls back for navigation, tiles, loading and error display.
 */
package uk.co.evvilor.app.ui.apphome

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.apphome.AppHomeTile
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface AppHomeContract {

    interface Presenter : BasePresenter<View> {

        fun processConfiguration(shouldImageDownload: Boolean, downloadImage: String)

        fun restrictUser(clientName: String): Boolean

        /**
         * May be null; the activity passes it straight to the force update check.
         */
        fun getAppConfiguration(): AppHomeConfiguration?

        fun getAppHomeConfiguration(downloadImage: String)

        fun getCarouselImages(): List<Bitmap>

        fun getPartnerLogo(): Bitmap?

        fun isRestrictedUser(): Boolean

        fun onCarouselClick(index: Int)

        /**
         * The view attaches this adapter directly to its tile list.
         */
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    interface View : BaseView<Presenter> {

        /**
         * restaurantid defaults to empty and is read only for the discover details screen.
         */
        fun navigateToView(
            view: String,
            url: String,
            urlHeader: String,
            webPageName: String,
            restaurantid: String = ""
        )

        fun openExternalUrl()

        fun setTiles(itemList: ArrayList<AppHomeTile>)

        fun showInvalidTokenError()

        fun showLoading(shouldShow: Boolean)

        fun showGeneralNetworkError()

        fun showServerError()

        fun showTimeoutError()

        fun showNoConnectionError()
    }
}
