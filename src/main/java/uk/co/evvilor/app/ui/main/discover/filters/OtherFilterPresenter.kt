/*
 * Drives the "other" filter screen by keeping all filter state in OtherFilterData and turning it
 * into rows for OtherFilterAdapter, which calls back here for the row count, each row's type and
 * binding. Row clicks and slider moves write straight into the data object, and the data object
 * reports changes through onModified, which shows the clear and apply buttons and redraws the
 * list. Applying saves the data, notifies the listener, reports analytics and closes the view.
 * Reloading restores saved state and refreshes analytics without closing anything.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Chain
import uk.co.evvilor.app.model.Offer
import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Row type codes returned by getItemType and switched on when binding; any code not named in that
 * switch binds as a brand checkbox.
 */
const val OTHER_FILTER_ITEM_TYPE_LABEL = 0
const val OTHER_FILTER_ITEM_TYPE_CHECKBOX = 1
const val OTHER_FILTER_ITEM_TYPE_PARTY_SIZE_SLIDER = 2
const val OTHER_FILTER_ITEM_TYPE_LABELED_CHECKBOX = 3
const val OTHER_FILTER_ITEM_TYPE_EXPANDABLE = 4
const val OTHER_FILTER_ITEM_TYPE_BRAND_CHECKBOX = 5

class OtherFilterPresenter(
    val context: Context,
    preferences: Preferences
) : FilterContract.Presenter, ModifiedListener {

    /**
     * Receives a completion callback and is expected to invoke it once loading finishes; the
     * default does nothing, so try-again has no effect until setLoader is called.
     */
    var loaderFun: (() -> Unit) -> Unit = {}
    override var filterAppliedListener: FilterAppliedListener? = null

    override fun setLoader(loaderFun: (() -> Unit) -> Unit) {
        this.loaderFun = loaderFun
    }

    override var view: FilterContract.View? = null
    private val otherFilterAdapter = OtherFilterAdapter(this)
    /**
     * Passes this presenter as the data object's ModifiedListener, so state changes come back
     * through onModified.
     */
    internal val otherFilterData = OtherFilterData(context, preferences, this)

    fun setOffersList(list: List<Offer>) {
        otherFilterData.setOffersList(list)
    }

    fun setChainsList(list: List<Chain>) {
        otherFilterData.setChainsList(list)
    }

    override fun onViewReady() {
        onModified()
    }

    /**
     * Pass true to update only the clear and apply buttons, skipping a full adapter refresh that
     * would rebind every row.
     */
    override fun onModified(modifyButtonsOnly: Boolean) {
        view?.showClear()
        view?.showApply()

        if (!modifyButtonsOnly)
            otherFilterAdapter.notifyDataSetChanged()
    }


    val chainsAsCommaSeparatedString: String? get() {
        return otherFilterData.getChainsAsCommaSeparatedString()
    }

    val offersAsCommaSeparatedString: String? get() {
        return otherFilterData.getOffersAsCommaSeparatedString()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return otherFilterAdapter
    }

    fun getItemsCount(): Int {
        return otherFilterData.getLength()
    }

    fun getItemType(position: Int): Int {
        return otherFilterData.getItemType(position)
    }

    val independents: Boolean? get() {
        return otherFilterData.getIndependents()
    }

    fun hasOffers(): Boolean {
        return otherFilterData.hasOffers()
    }

    fun hasChains(): Boolean {
        return otherFilterData.hasChains()
    }

    val partySize: Int? get() {
        return otherFilterData.getPartySize()
    }

    /**
     * Each row's listener captures its own position and writes straight to otherFilterData; a
     * refresh, if any, arrives through onModified.
     */
    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: FilterItemViewHolder) {
        when (getItemType(position)) {
            OTHER_FILTER_ITEM_TYPE_LABEL -> {
                // NOOP, do nothing for label types
            }
            OTHER_FILTER_ITEM_TYPE_PARTY_SIZE_SLIDER -> {
                val partySizeHolder = itemView as PartySizeItemViewHolder
                // Shows MIN_PARTY_SIZE while no party size is stored.
                partySizeHolder.setCount(otherFilterData.getPartySize() ?: MIN_PARTY_SIZE)
                partySizeHolder.setProgressListener(object : PartySizeItemViewHolder.ProgressListener {
                    override fun onProgressChanged(value: Int) {
                        otherFilterData.setPartySize(value)
                        // Reads the value back from the data object rather than echoing the
                        // slider, so the label and figures show what was actually stored.
                        partySizeHolder.setCount(otherFilterData.getPartySize() ?: MIN_PARTY_SIZE)
                    }
                })
            }
            OTHER_FILTER_ITEM_TYPE_LABELED_CHECKBOX -> {
                val independentHolder = itemView as CheckboxWithTitleItemViewHolder
                independentHolder.setAll(
                    context.getString(R.string.filter_other_independents),
                    context.getString(R.string.filter_other_description),
                    true,
                    otherFilterData.getIndependents() ?: false,
                    object : FilterListOnClickListener {
                        override fun clicked() {
                            otherFilterData.setIndependents(
                                !(otherFilterData.getIndependents() ?: false)
                            )
                        }
                    }
                )
            }
            OTHER_FILTER_ITEM_TYPE_EXPANDABLE -> {
                val expandableHolder = itemView as CheckboxWithTitleItemViewHolder
                expandableHolder.setAll(
                    context.getString(R.string.filter_other_brands),
                    context.getString(R.string.filter_brands_description),
                    false, otherFilterData.isChainExpanded() ?: false,
                    object : FilterListOnClickListener {
                        override fun clicked() {
                            otherFilterData.setChainExpanded(
                                !(otherFilterData.isChainExpanded() ?: false)
                            )
                        }
                    }
                )
            }
            OTHER_FILTER_ITEM_TYPE_CHECKBOX -> {
                val checkbox = itemView as CheckboxRadioFilterItemView
                checkbox.setAll(
                    otherFilterData.getOfferName(position - 1), true,
                    otherFilterData.isOfferSelected(position - 1),
                    object : FilterListOnClickListener {
                        override fun clicked() {
                            otherFilterData.setOfferSelected(
                                position - 1,
                                !otherFilterData.isOfferSelected(position - 1)
                            )
                        }
                    })
            }
            else -> {
                val brandCheckbox = itemView as CheckboxRadioFilterItemView
                brandCheckbox.setAll(
                    otherFilterData.getChainName(position), true,
                    otherFilterData.isChainSelected(position),
                    object : FilterListOnClickListener {
                        override fun clicked() {
                            otherFilterData.setChainSelected(
                                position,
                                !otherFilterData.isChainSelected(position)
                            )
                        }
                    })
            }
        }
    }

    /**
     * Builds two parallel pipe-joined, lowercased lists, one key per value. For example, selected
     * offers "A" and "B", party size 4 and independents unset give keys
     * "offers|offers|partysize|independent" and values "a|b|4|false".
     */
    private fun loadAnalyticsData() {
        val keys = ArrayList<String>()
        val values = ArrayList<String>()

        if (otherFilterData.getOffersSelected().isNotEmpty()) {
            // Repeats the key once per selected offer so keys and values stay aligned by index.
            keys.addAll(Collections.nCopies(otherFilterData.getOffersSelected().size, "offers"))
            values.addAll(otherFilterData.getOffersSelected())
        }

        if (otherFilterData.getPartySize() != null) {
            keys.add("partysize")
            values.add(otherFilterData.getPartySize()!!.toString())
        }

        // Always adds an independent entry, writing "false" when nothing is stored.
        keys.add("independent")
        values.add(
            if (otherFilterData.getIndependents() == null) "false"
            else otherFilterData.getIndependents().toString()
        )

        if (otherFilterData.getBrandsSelected().isNotEmpty()) {
            keys.addAll(Collections.nCopies(otherFilterData.getBrandsSelected().size, "brands"))
            values.addAll(otherFilterData.getBrandsSelected())
        }

        if (keys.isNotEmpty() && values.isNotEmpty()) {
            FilterAnalytics.setOtherFilter(
                keys.joinToString("|").toLowerCase(),
                values.joinToString("|").toLowerCase()
            )
        } else {
            FilterAnalytics.setOtherFilter("", "")
        }
    }

    override fun reload() {
        otherFilterData.load()
        loadAnalyticsData()
    }

    /**
     * Saves before notifying the listener, so whatever it triggers reads the new settings, and
     * reports analytics only after the save.
     */
    override fun onApplyPressed() {
        otherFilterData.save()
        filterAppliedListener?.onFilterApplied()
        loadAnalyticsData()
        FilterAnalytics.onApply()
        view?.close()
    }

    override fun onClearPressed() {
        otherFilterData.clear()
    }

    override fun onTryAgainPressed() {
        // Tells the view its data has loaded only when the loader runs the callback.
        loaderFun {
            view?.onDataLoaded()
        }
    }


    override val name: String get() {
        return context.getString(R.string.filter_other_title)
    }

    fun isClear(): Boolean {
        return otherFilterData.isClear()
    }
}
