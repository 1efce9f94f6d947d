/*
 * Pairs the savings-list screen's view callbacks with its presenter. The presenter owns the list
 * adapter and the swipe-state helper, and the view reaches into both to close swiped rows.
 */
package uk.co.evvilor.app.ui.main.viewsaving

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.util.viewsaving.ViewBinderHelper

class ViewSavingContract {

    /**
     * Implemented by the fragment; calls cover launching the saving editor, the total, the empty
     * state, loading indicators and error displays.
     */
    interface View : BaseView<Presenter>, Navigator {

        fun addSaving(userid: String,
                      resName: String,
                      totalBill: String,
                      totalSaving: String,
                      isAmend: Boolean)

        fun closeLayout()

        fun viewTotalSaving(totalSaving: String)

        fun noResultFound(isFlag: Boolean)

        fun showTimeoutError()

        fun showServerError()

        fun showGeneralNetworkError()

        fun showNoConnectionError()

        fun hideLoading()

        fun showLoading()

        fun hideP2RLoading()

        fun onDiscoverDetailsScreen(rest_id: String)

        fun scrollToTop()

        val applicationContext: FragmentActivity?

    }

    /**
     * binderHelper and adapter are read by the view, which clears the helper's maps and redraws
     * the adapter to close open rows.
     */
    interface Presenter : BasePresenter<View> {

        fun refreshFromServer()

        fun onSavingCount(): Int

        fun onDeleteSaving(usageId: String, discountvalue: String, index: Int)

        fun clearList()

        val binderHelper: ViewBinderHelper

        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    }
}
