/*
 * Keeps the state of the other discover filter (offers, party size, an independents flag and
 * chains) and maps it onto the rows of a list. A working Bean holds the current choices. A second
 * Bean is a snapshot rebuilt by load and save, so isModified can spot unsaved changes. List
 * positions become row types, names and check states through chainsOffset, and each setter writes
 * into the working Bean and then informs modifiedListener.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.content.Context
import kotlin.math.max
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Chain
import uk.co.evvilor.app.model.Offer
import uk.co.evvilor.app.model.SelectableNameId
import uk.co.evvilor.app.storage.prefs.Preferences

class OtherFilterData(
    val context: Context,
    private val preferences: Preferences,
    override val modifiedListener: ModifiedListener
) : SettingsBase(), PartySizeItemViewHolder.ProgressListener {
    /**
     * Holder used both for the working choices and for the snapshot; its lists are replaced when
     * new offers or chains arrive, while the selected flags inside are toggled in place.
     */
    data class Bean(
        var offers: List<SelectableNameId> = emptyList(),
        var partySize: Int = MIN_PARTY_SIZE,
        var independents: Boolean = false,
        var chainsExpanded: Boolean = false,
        var chains: List<SelectableNameId> = emptyList()
    )

    private var original: Bean
    private var data: Bean

    init {
        data = Bean()
        original = Bean()
        // If preferences hold nothing, data stays the default Bean, with party size MIN_PARTY_SIZE
        // and nothing selected.
        load()
    }

    /**
     * An empty chain list also gives true, since all on an empty list is true.
     */
    private fun allChainsChecked(): Boolean {
        return data.chains.all { it.selected }
    }

    private fun generateOriginal() {
        with(original) {
            chainsExpanded = data.chainsExpanded
            partySize = data.partySize
            independents = data.independents
            // New lists of copy() results are built rather than reusing data's lists, which would
            // let later toggles change the snapshot too.
            chains = mutableListOf()
            for (index in data.chains.indices) {
                chains += data.chains[index].copy()
            }

            offers = mutableListOf()
            for (index in data.offers.indices) {
                offers += data.offers[index].copy()
            }
        }
    }

    /**
     * Row for all brands: reading it tells whether every chain is selected, writing it sets every
     * chain's flag, and choosing all also turns independents off.
     */
    private var allChains
        get() = allChainsChecked()
        set(value) {
            data.chains.forEach { view -> view.selected = value }
            if (value) setIndependents(false)
        }

    // Rows before the chains: party size, the offers and three fixed rows
    private val chainsOffset
        get() = 4 + data.offers.size

    /**
     * Resets to the defaults isClear checks for; chainsExpanded is left as it was.
     */
    override fun clear() {
        with(data) {
            partySize = MIN_PARTY_SIZE
            independents = false
            offers.forEach { view -> view.selected = false }
            chains.forEach { view -> view.selected = false }
        }
        modifiedListener.onModified()
    }

    fun getBrandsSelected(): List<String> {
        val brands = mutableListOf<String>()
        for (index in data.chains.indices) {
            if (data.chains[index].selected) {
                // Every selected chain needs a non-null name, or the !! throws
                // NullPointerException.
                brands += data.chains[index].name!!
            }
        }
        return brands
    }

    fun getChainName(position: Int): String {
        // With two offers chainsOffset is 6, so position 6 is the all-brands row and position 7
        // reads chains[0]; positions below chainsOffset give a negative index and throw.
        return when (val index = position - chainsOffset) {
            0 -> context.getString(R.string.filter_other_all_brands)
            else -> data.chains[index - 1].name ?: ""
        }
    }

    fun getChainsAsCommaSeparatedString(): String? {
        // Entries with a null or empty id are skipped, and if none remain the result is null
        // rather than an empty string; selected ids a and b give "a,b".
        return data.chains.filter { view -> view.selected && !view.id.isNullOrEmpty() }
            .joinToString(",") { view -> view.id ?: "" }
            .takeIf { it.isNotEmpty() }
    }

    fun getIndependents(): Boolean? {
        // Gives true or null, never false.
        return if (data.independents) {
            true
        } else {
            null
        }
    }

    // Row types: party size, offer, the three fixed rows after the offers, then chain
    fun getItemType(position: Int): Int {
        // With two offers: 0 is the label, 1 and 2 the offer checkboxes, 3 the slider, 4 the
        // labeled checkbox, 5 the expandable row, and 6 onward brand checkboxes.
        return when {
            position == 0 -> OTHER_FILTER_ITEM_TYPE_LABEL
            position in 1..data.offers.size -> OTHER_FILTER_ITEM_TYPE_CHECKBOX
            position == data.offers.size + 1 -> OTHER_FILTER_ITEM_TYPE_PARTY_SIZE_SLIDER
            position == data.offers.size + 2 -> OTHER_FILTER_ITEM_TYPE_LABELED_CHECKBOX
            position == data.offers.size + 3 -> OTHER_FILTER_ITEM_TYPE_EXPANDABLE
            else -> OTHER_FILTER_ITEM_TYPE_BRAND_CHECKBOX
        }
    }

    fun getLength(): Int {
        // Collapsed or without chains, the list stops before the brand rows; expanded with two
        // offers and three chains it is 6 + 3 + 1 = 10, the extra row being all brands.
        var length = chainsOffset

        if (data.chainsExpanded && data.chains.isNotEmpty()) {
            length += data.chains.size
            length += 1
        }

        return length
    }

    fun getOfferName(position: Int): String {
        return data.offers[position].name ?: ""
    }

    fun getOffersAsCommaSeparatedString(): String? {
        return data.offers.filter { view -> view.selected && !view.id.isNullOrEmpty() }
            .joinToString(",") { view -> view.id ?: "" }
            .takeIf { it.isNotEmpty() }
    }

    fun getOffersSelected(): List<String> {
        val offers = mutableListOf<String>()
        for (index in data.offers.indices) {
            if (data.offers[index].selected) {
                offers += data.offers[index].name!!
            }
        }
        return offers
    }

    fun getPartySize(): Int? {
        // setPartySize clamps to MIN_PARTY_SIZE, but onProgressChanged stores raw progress, so a
        // smaller value can reach here and is reported as null.
        return if (data.partySize < MIN_PARTY_SIZE) {
            null
        } else {
            data.partySize
        }
    }

    fun hasChains(): Boolean {
        return data.chains.isNotEmpty()
    }

    fun hasOffers(): Boolean {
        return data.offers.isNotEmpty()
    }

    fun isChainExpanded(): Boolean? {
        return if (data.chainsExpanded) {
            true
        } else {
            null
        }
    }

    fun isChainSelected(position: Int): Boolean {
        return when (val index = position - chainsOffset) {
            0 -> allChains
            else -> data.chains[index - 1].selected
        }
    }

    override fun isClear(): Boolean {
        return with(data) {
            // Compares against the defaults, whereas isModified compares against the last loaded
            // or saved snapshot.
            partySize == MIN_PARTY_SIZE && !independents && offers.none { view -> view.selected } && chains.none { view -> view.selected }
        }
    }

    override fun isModified(): Boolean {
        with(original) {
            // chainsExpanded is not compared, so expanding or collapsing alone never counts as a
            // change.
            if (partySize != data.partySize ||
                independents != data.independents)
                    return true

            // Loops run over the snapshot's sizes and index into data, so data's lists must be at
            // least as long; setOffersList and setChainsList keep them equal by saving, which
            // rebuilds the snapshot.
            for (i in offers.indices) {
                if (offers[i].selected != data.offers[i].selected) {
                    return true
                }
            }

            for (i in chains.indices) {
                if (chains[i].selected != data.chains[i].selected) {
                    return true
                }
            }

            return false
        }
    }

    fun isOfferSelected(position: Int): Boolean {
        return data.offers[position].selected
    }

    override fun load() {
        // With nothing stored, data keeps its current value; the snapshot is rebuilt either way.
        preferences.getOtherFilterData()?.let { data = it.copy() }

        generateOriginal()
    }

    override fun onProgressChanged(progress: Int) {
        // Unlike setPartySize, this neither clamps nor notifies modifiedListener.
        data.partySize = progress
    }

    override fun save() {
        // Rebuilding the snapshot after storing makes isModified false until the next change.
        preferences.setOtherFilterData(data)

        generateOriginal()
    }

    fun setChainExpanded(expanded: Boolean) {
        data.chainsExpanded = expanded
        modifiedListener.onModified()
    }

    fun setChainSelected(position: Int, selected: Boolean) {
        when (val index = position - chainsOffset) {
            // Any single chain chosen turns independents off.
            0 -> allChains = selected
            else -> {
                data.chains[index - 1].selected = selected
                if (selected) data.independents = false
            }
        }

        modifiedListener.onModified()
    }

    fun setChainsList(chains: List<Chain>) {
        with(data) {
            // New entries start unselected and go through tryToMatchIds with the current chains,
            // then sortByName; save then stores the list and resets the snapshot to it.
            this.chains = sortByName(tryToMatchIds(this.chains,
                chains.map { model -> SelectableNameId(model.name, model.id, false) }
            ))
        }

        save()
    }

    fun setIndependents(selected: Boolean) {
        data.independents = selected
        // Turning independents on deselects every chain; turning it off leaves chains as they are.
        if (selected) allChains = false

        modifiedListener.onModified()
    }

    fun setOfferSelected(position: Int, selected: Boolean) {
        data.offers[position].selected = selected
        modifiedListener.onModified()
    }

    fun setOffersList(offers: List<Offer>) {
        with(data) {
            // Same path as setChainsList, without sorting.
            this.offers = tryToMatchIds(this.offers,
                offers.map { view -> SelectableNameId(view.name, view.id, false) }
            )
        }

        save()
    }

    fun setPartySize(partySize: Int) {
        val previousPartySize = data.partySize
        // Values below the minimum are raised, so 1 becomes 2; onModified(true) fires only when
        // the stored size changes, so setPartySize(1) at 2 sends nothing.
        data.partySize = max(partySize, MIN_PARTY_SIZE)

        if (previousPartySize != data.partySize) {
            modifiedListener.onModified(true)
        }
    }
}

/**
 * Smallest party size setPartySize stores, and the value clear and isClear treat as the default.
 */
const val MIN_PARTY_SIZE: Int = 2
