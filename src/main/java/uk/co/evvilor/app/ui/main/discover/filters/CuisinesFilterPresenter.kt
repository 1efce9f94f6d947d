/*
 * Connects a cuisine filter list to CuisinesFilterData. It creates the adapter and the data object
 * with itself as their callback target, so every selection change re-shows the clear and apply
 * buttons and refreshes the list. Row binding sends position 0 to the "all cuisines" toggle and
 * other positions to single cuisines. Applying saves the selection, notifies
 * filterAppliedListener, records the cuisine analytics and sends the combined filter event, then
 * closes the view.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Cuisine
import uk.co.evvilor.app.storage.prefs.Preferences

class CuisinesFilterPresenter(
        val context: Context,
        preferences: Preferences,
) : FilterContract.Presenter, ModifiedListener {

    private var cuisinesFilterAdapter: CuisinesFilterAdapter = CuisinesFilterAdapter(this)
    private var cuisinesFilterData: CuisinesFilterData = CuisinesFilterData(preferences, this)
    override var view: FilterContract.View? = null
    override var filterAppliedListener: FilterAppliedListener? = null
    /**
     * Does nothing until setLoader replaces it. It is called with the callback to run once loading
     * finishes.
     */
    var loaderFun: ((() -> Unit) -> Unit) = {}

    override val name: String
        get() = context.getString(R.string.filter_cuisines_title)

    override val adapter: RecyclerView.Adapter<*>
        get() = cuisinesFilterAdapter

    val itemsCount: Int
        get() = cuisinesFilterData.length

    val isClear: Boolean
        get() = cuisinesFilterData.isClear()

    override fun onApplyPressed() {
        cuisinesFilterData.save()
        filterAppliedListener?.onFilterApplied()
        // Must run before FilterAnalytics.onApply so the event sent there includes this selection.
        loadAnalyticsData()
        FilterAnalytics.onApply()
        view?.close()
    }

    /**
     * Example: selected "Thai" and "Indian" give categories "cuisine|cuisine" and options
     * "Thai|Indian". With nothing selected both are set to "", which onApply then leaves out.
     */
    private fun loadAnalyticsData() {
        if (cuisinesFilterData.getSelected().isNotEmpty()) {
            val categories = List(cuisinesFilterData.getSelected().size) { "cuisine" }.joinToString("|")
            val options = cuisinesFilterData.getSelected().joinToString("|")
            FilterAnalytics.setCuisineFilter(categories, options)
        } else {
            FilterAnalytics.setCuisineFilter("", "")
        }
    }

    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: CheckboxRadioFilterItemView) {
        if (position == 0) {
            itemView.setAll(context.getString(R.string.filter_cuisines_all_cuisines), true, cuisinesFilterData.all, object : FilterListOnClickListener {
                override fun clicked() {
                    // If every cuisine is selected, a click clears them all; otherwise it selects
                    // them all.
                    cuisinesFilterData.setAll(!cuisinesFilterData.all)
                }
            })
        } else {
            itemView.setAll(cuisinesFilterData.getName(position), true, cuisinesFilterData.isSelected(position), object : FilterListOnClickListener {
                override fun clicked() {
                    // position is captured when the row is bound, so the click toggles whichever
                    // item was at that row at bind time.
                    cuisinesFilterData.setSelected(position, !cuisinesFilterData.isSelected(position))
                }
            })
        }
    }

    override fun onClearPressed() {
        cuisinesFilterData.clear()
    }

    /**
     * Both buttons are shown on every change; the list is redrawn only when modifyButtonsOnly is
     * false.
     */
    override fun onModified(modifyButtonsOnly: Boolean) {
        view?.showClear()
        view?.showApply()
        if (!modifyButtonsOnly) {
            cuisinesFilterAdapter.notifyDataSetChanged()
        }
    }

    override fun onTryAgainPressed() {
        loaderFun.invoke(){
            view?.onDataLoaded()
        }
    }

    override fun onViewReady() {
        onModified()
    }

    override fun reload() {
        // Reloading discards toggles that were not saved, and the cuisine analytics entry is then
        // reset to match the saved selection.
        cuisinesFilterData.load()
        loadAnalyticsData()
    }

    fun setFromCuisineList(list: List<Cuisine>) {
        cuisinesFilterData.setFromCuisineList(list)
    }

    override fun setLoader(loaderFun: (() -> Unit) -> Unit) {
        this.loaderFun = loaderFun
    }

    fun toCommaSeparatedString(): String? {
        return cuisinesFilterData.toCommaSeparatedString()
    }

}
