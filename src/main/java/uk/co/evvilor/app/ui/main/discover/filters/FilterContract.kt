/*
 * Defines the view and presenter pair for one filter panel. The presenter supplies a title and a
 * list adapter and handles apply, clear and retry presses. The view closes, reports loaded data
 * and toggles the clear and apply buttons.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import androidx.recyclerview.widget.RecyclerView

interface FilterContract {

    interface View {
        fun close()
        fun onDataLoaded()
        fun showFilter(presenter: Presenter, error: Boolean)
        fun showClear()
        fun hideClear()
        fun showApply()
        fun hideApply()
    }

    interface Presenter {

        var view: View?

        var filterAppliedListener: FilterAppliedListener?

        val name: String

        val adapter: RecyclerView.Adapter<*>

        fun onViewReady()

        fun reload()

        fun onApplyPressed()

        fun onClearPressed()

        fun onTryAgainPressed()

        fun setLoader(loaderFun: (() -> Unit) -> Unit)

    }

}
