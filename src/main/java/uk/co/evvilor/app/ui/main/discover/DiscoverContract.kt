/*
 * Declares the two sides of the discover screen. The presenter owns the list adapter, the stored
 * search text and the partner logo. The view is told what to show: loaders, filter overlays,
 * filter button states, clear-search control and error messages. The view also supplies a Location
 * source and navigation.
 */
package uk.co.evvilor.app.ui.main.discover

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.ui.main.discover.filters.FilterContract

interface DiscoverContract {

    /**
     * Display-only callbacks, so the presenter can drive the screen without touching widgets.
     */
    interface View : BaseView<Presenter>, Navigator {
        fun hideExternalLoader()
        fun hideLoading()
        fun showLoading()
        fun showFilter(presenter: FilterContract.Presenter, error: Boolean)
        fun updateAvailabilityFilterButton(selected: Boolean)
        fun updateCuisinesFilterButton(selected: Boolean)
        fun updateOtherFilterButton(selected: Boolean)
        fun scrollToTop()
        fun showClearSearch()
        fun hideClearSearch()
        fun showNoConnectionError()
        fun showTimeoutError()
        fun showServerError()
        fun showGeneralNetworkError()
        val location: Location?
    }
    /**
     * User actions and lifecycle hooks that the view forwards to the presenter.
     */
    interface Presenter : BasePresenter<View> {
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        val searchString: String
        val partnerLogo: Bitmap?

        fun onViewReady()
        fun onResume()
        fun onSearchBoxPressed()
        fun resetSearchString()
        fun refreshFromServer()
        fun onUserReachedEndOfList()
        fun onAvailabilityFilterPressed()
        fun onCuisinesFilterPressed()
        fun onOtherFilterPressed()
        fun search(searchString:String)
    }
}
