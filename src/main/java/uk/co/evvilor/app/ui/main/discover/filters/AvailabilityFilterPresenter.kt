/*
 * Shows the availability filter as a list of rows, each tied to one boolean in
 * AvailabilityFilterData (available now, all, Saturday to Friday, December). The adapter binds
 * rows through onBindRepositoryRowViewAtPosition, where a click flips that row's boolean. The
 * adapter and the data object are both built with this presenter. onModified re-shows the Clear
 * and Apply buttons and can redraw the list. Clear resets the data only. Apply saves it, tells
 * filterAppliedListener, refreshes analytics and closes the view. reload re-reads stored values
 * from Preferences.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import uk.co.evvilor.app.R
import uk.co.evvilor.app.storage.prefs.Preferences

class AvailabilityFilterPresenter(val context: Context, preferences: Preferences) :
    FilterContract.Presenter, ModifiedListener {

    override var view: FilterContract.View? = null
    private val availabilityFilterAdapter: AvailabilityFilterAdapter = AvailabilityFilterAdapter(this)
    private val availabilityFilterData = AvailabilityFilterData(preferences, this)
    override var filterAppliedListener: FilterAppliedListener? = null

    override val name: String
        get() = context.getString(R.string.filter_availability_title)

    val itemsCount: Int
        get() = availabilityFilterData.length

    val isClear: Boolean
        get() = availabilityFilterData.isClear()

    override val adapter: RecyclerView.Adapter<*>
        get() = availabilityFilterAdapter

    /**
     * Never returns true: a checked December row gives false, and an unchecked one gives null, so
     * only the checked case yields a value.
     */
    val isDecemberExcluded: Boolean?
        get() = if (availabilityFilterData.december) false else null

    fun toCommaSeparatedString(): String? {
        return availabilityFilterData.toCommaSeparatedString()
    }

    /**
     * Calls onModified without an argument, so it uses the default modifyButtonsOnly declared on
     * ModifiedListener; the override below cannot declare its own default.
     */
    override fun onViewReady() {
        onModified()
    }

    override fun onTryAgainPressed() {
        TODO("not implemented")
    }

    /**
     * Re-reads the saved selection and updates analytics from it; this does not notify the
     * adapter, so rows redraw only when something else calls onModified.
     */
    override fun reload() {
        availabilityFilterData.load()
        loadAnalyticsData()
    }

    /**
     * Chooses the label, checked state and a toggle listener for the row at this position. Each
     * listener reads the current field when clicked, so a second tap flips it back rather than
     * re-applying the bind-time value.
     */
    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: CheckboxRadioFilterItemView) {
        val itemName: String
        val itemIsChecked: Boolean
        val listener: FilterListOnClickListener

        // Positions follow the ROW_ constants; any position outside 0 to 9 returns early and
        // leaves the recycled view as it was.
        when (position) {
            ROW_AVAILABLE_NOW -> {
                itemName = context.getString(R.string.filter_availability_available_now)
                itemIsChecked = availabilityFilterData.availableNow
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.availableNow = !availabilityFilterData.availableNow
                    }
                }
            }
            ROW_ALL -> {
                itemName = context.getString(R.string.filter_availability_all)
                itemIsChecked = availabilityFilterData.all
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.all = !availabilityFilterData.all
                    }
                }
            }
            ROW_SATURDAY -> {
                itemName = context.getString(R.string.filter_availability_saturday)
                itemIsChecked = availabilityFilterData.saturday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.saturday = !availabilityFilterData.saturday
                    }
                }
            }
            ROW_SUNDAY -> {
                itemName = context.getString(R.string.filter_availability_sunday)
                itemIsChecked = availabilityFilterData.sunday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.sunday = !availabilityFilterData.sunday
                    }
                }
            }
            ROW_MONDAY -> {
                itemName = context.getString(R.string.filter_availability_monday)
                itemIsChecked = availabilityFilterData.monday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.monday = !availabilityFilterData.monday
                    }
                }
            }
            ROW_TUESDAY -> {
                itemName = context.getString(R.string.filter_availability_tuesday)
                itemIsChecked = availabilityFilterData.tuesday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.tuesday = !availabilityFilterData.tuesday
                    }
                }
            }
            ROW_WEDNESDAY -> {
                itemName = context.getString(R.string.filter_availability_wednesday)
                itemIsChecked = availabilityFilterData.wednesday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.wednesday = !availabilityFilterData.wednesday
                    }
                }
            }
            ROW_THURSDAY -> {
                itemName = context.getString(R.string.filter_availability_thursday)
                itemIsChecked = availabilityFilterData.thursday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.thursday = !availabilityFilterData.thursday
                    }
                }
            }
            ROW_FRIDAY -> {
                itemName = context.getString(R.string.filter_availability_friday)
                itemIsChecked = availabilityFilterData.friday
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.friday = !availabilityFilterData.friday
                    }
                }
            }
            ROW_DECEMBER -> {
                itemName = context.getString(R.string.filter_availability_december)
                itemIsChecked = availabilityFilterData.december
                listener = object : FilterListOnClickListener {
                    override fun clicked() {
                        availabilityFilterData.december = !availabilityFilterData.december
                    }
                }
            }
            else -> return
        }
        // The true argument makes every availability row a checkbox, never a radio button, so
        // several days can be selected together.
        itemView.setAll(itemName, true, itemIsChecked, listener)
    }

    /**
     * Only resets the in-memory data; nothing is persisted until Apply calls save.
     */
    override fun onClearPressed() {
        availabilityFilterData.clear()
    }

    /**
     * Saves first, so the stored selection is in place before the listener is told. Analytics are
     * then rebuilt from the saved data, and the view closes last.
     */
    override fun onApplyPressed() {
        availabilityFilterData.save()
        filterAppliedListener?.onFilterApplied()
        loadAnalyticsData()
        FilterAnalytics.onApply()
        view?.close()
    }

    /**
     * Builds two pipe-joined strings of equal length, one key per selected value. For example,
     * selected values a and b give "availability|availability" and "a|b". An empty selection sends
     * two empty strings.
     */
    private fun loadAnalyticsData() {
        if (!availabilityFilterData.selected.isEmpty()) {
            val attributeList = availabilityFilterData.selected
            FilterAnalytics.setAvailabilityFilter(
                Collections.nCopies(attributeList.size, "availability").joinToString("|"),
                attributeList.joinToString("|")
            )
        } else {
            FilterAnalytics.setAvailabilityFilter("", "")
        }
    }

    /**
     * The buttons are shown on every call. Passing true skips the full notifyDataSetChanged, which
     * suits a row whose checkbox already shows the change.
     */
    override fun onModified(modifyButtonsOnly: Boolean) {
        view?.showClear()
        view?.showApply()

        if (!modifyButtonsOnly) {
            availabilityFilterAdapter.notifyDataSetChanged()
        }
    }

    override fun setLoader(loaderFun: (() -> Unit) -> Unit) {
        TODO("not implemented")
    }

    /**
     * These positions set the row order on screen, and the data's length should match the ten rows
     * handled here.
     */
    companion object {
        private const val ROW_AVAILABLE_NOW = 0
        private const val ROW_ALL = 1
        private const val ROW_SATURDAY = 2
        private const val ROW_SUNDAY = 3
        private const val ROW_MONDAY = 4
        private const val ROW_TUESDAY = 5
        private const val ROW_WEDNESDAY = 6
        private const val ROW_THURSDAY = 7
        private const val ROW_FRIDAY = 8
        private const val ROW_DECEMBER = 9
    }
}
