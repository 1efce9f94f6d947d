/*
 * Declares what the search screen and its presenter owe each other. The view shows loading, error
 * states and the clear-text icon, and supplies a context and an optional Location. The presenter
 * owns the suggestion adapter and the search settings, and reacts to typing, scrolling and the
 * search button.
 */
package uk.co.evvilor.app.ui.search

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface SearchContract {
    interface View : BaseView<Presenter> {
        fun showLoading()
        fun hideLoading()
        fun showGeneralNetworkError()
        fun showNoConnectionError()
        fun showServerError()
        fun showTimeoutError()
        fun hideClearSearchIcon()
        fun showClearSearchIcon()
        fun scrollToTop()
        fun getApplicationContext(): Context
        val location: Location?
    }

    interface Presenter : BasePresenter<View> {
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        var searchString: String
        var searchTypePage: String
        var locationSearchString: String
        var searchType: String
        /**
         * SearchPresenter reads 1 as restaurants only, 2 as places only, and any other value as
         * both.
         */
        var searchToken: Int
        fun loadRestaurantList()
        fun onUserReachedEndOfList()
        fun onViewReady()
        fun isLocationSearchForSearchButton(): Boolean
        fun resetSearchString(stringClear: String)
        fun handleTextClear(text: String)
        fun locationSearchOnSearchButton()
    }
}
