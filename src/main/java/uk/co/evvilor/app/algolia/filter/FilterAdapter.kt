/*
 * Builds a RecyclerView list of filter controls for a search screen: section headers,
 * sub-sections, checkboxes, facet lists, a facet search box, current-filter chips and a party-size
 * seek bar, each described by one Item subtype. getItemViewType turns each Item into the ordinal
 * of a Type, onCreateViewHolder turns that ordinal back into a Type and inflates the matching
 * ViewHolder, and onBindViewHolder casts the item and calls that holder's bind. Rows change a
 * shared FilterState through notify and follow it through followFilters, so a change made in one
 * row re-renders the others. Holders keep their library connections and filter subscription, and
 * onViewRecycled releases them.
 */
package uk.co.evvilor.app.algolia.filter

import android.annotation.SuppressLint
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.filter.current.DefaultFilterCurrentView
import com.algolia.instantsearch.android.filter.facet.FacetListAdapter
import com.algolia.instantsearch.android.inflate
import com.algolia.instantsearch.android.searchbox.SearchBoxViewAppCompat
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.core.number.NumberViewModel
import com.algolia.instantsearch.core.number.connectView
import com.algolia.instantsearch.core.number.range.Range
import com.algolia.instantsearch.core.selectable.list.SelectionMode
import com.algolia.instantsearch.filter.DefaultFilterPresenter
import com.algolia.instantsearch.filter.current.DefaultFilterCurrentPresenter
import com.algolia.instantsearch.filter.current.FilterCurrentConnector
import com.algolia.instantsearch.filter.current.connectView
import com.algolia.instantsearch.filter.facet.DefaultFacetListPresenter
import com.algolia.instantsearch.filter.facet.FacetListConnector
import com.algolia.instantsearch.filter.facet.FacetSortCriterion
import com.algolia.instantsearch.filter.facet.connectView
import com.algolia.instantsearch.filter.numeric.comparison.connectFilterState
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterState
import com.algolia.instantsearch.filter.state.Filters
import com.algolia.instantsearch.searchbox.SearchBoxConnector
import com.algolia.instantsearch.searchbox.connectView
import com.algolia.instantsearch.searcher.facets.FacetsSearcher
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.search.model.Attribute
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.NumericOperator
import com.algolia.search.model.search.Query
import com.google.android.material.chip.ChipGroup
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.ClearRestaurantChain
import uk.co.evvilor.app.algolia.ClearRestaurantIndependent
import uk.co.evvilor.app.algolia.clientSearch
import uk.co.evvilor.app.algolia.groupRestaurantChain
import uk.co.evvilor.app.algolia.groupRestaurantIndependent
import uk.co.evvilor.app.algolia.indexName

/**
 * Generic adapter to show all views (facet search, facet list, current refinement) within a list.
 */
class FilterAdapter : ListAdapter<FilterAdapter.Item, FilterAdapter.ViewHolder>(diffUtil) {

    /**
     * Base of every row holder; it keeps at most one filter subscription, so a rebind or a recycle
     * can drop the callback it registered earlier.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The FilterState and callback passed to followFilters, kept as a pair so unfollowFilters
         * can unsubscribe the very same lambda instance from the state it was added to; null while
         * nothing is followed.
         */
        private var filtersSubscription: Pair<FilterState, (Filters) -> Unit>? = null

        /**
         * Subscribes [subscription] to the filters of [filterState] in place of this holder's
         * earlier one; subscribePast also runs it once at once with the current filters.
         */
        protected fun followFilters(filterState: FilterState, subscription: (Filters) -> Unit) {
            // Dropping the earlier subscription first means a holder rebound to a new item never
            // leaves the old item's callback still writing into this view.
            unfollowFilters()
            filtersSubscription = filterState to subscription
            filterState.filters.subscribePast(subscription)
        }

        /**
         * Unsubscribes the stored callback from the state it was registered on, which may not be
         * the current item's state, then clears the pair; with nothing stored it does nothing.
         */
        fun unfollowFilters() {
            filtersSubscription?.let { (state, callback) -> state.filters.unsubscribe(callback) }
            filtersSubscription = null
        }

        /**
         * Holds only the inflated divider layout; onBindViewHolder falls to its empty branch for
         * it, so it is never bound.
         */
        class Divider(view: View) : ViewHolder(view)

        class Section(view: View) : ViewHolder(view) {

            /**
             * The listener comes from the item's action, which is given this holder and the item,
             * so the caller can update this row, for example through setChevron, when it is
             * clicked.
             */
            fun bind(item: Item.Section) {
                val onClickListener = item.action(this, item)

                setChevron(item.isOpen)
                itemView.findViewById<TextView>(R.id.sectionText).setText(item.text)
                itemView.setOnClickListener { onClickListener.onClick(this.itemView) }
            }

            /**
             * Public so the item's action can turn the arrow on click without waiting for the list
             * to rebind the row.
             */
            fun setChevron(isOpen: Boolean) {
                val chevron = itemView.findViewById<ImageView>(R.id.sectionChevron)
                chevron.setChevron(isOpen)
            }
        }

        class SubSection(view: View) : ViewHolder(view) {

            /**
             * Resolved once, when the holder is created, from the context of its inflated view.
             */
            private val green = ContextCompat.getColor(itemView.context, R.color.green)

            fun bind(item: Item.SubSection) {
                val onClickListener = item.action(this, item)
                val chevron = itemView.findViewById<ImageView>(R.id.subSectionChevron)
                chevron.setChevron(item.isOpen)
                itemView.findViewById<ImageView>(R.id.subSectionIcon).setImageResource(item.icon)
                itemView.findViewById<TextView>(R.id.subSectionText).setText(item.text)

                // Unlike Section, the listener built by action is attached as it is, not wrapped.
                itemView.setOnClickListener(onClickListener)
                // Because subscribePast runs the callback at once, the icon has the right tint as
                // soon as bind returns, not only after the next filter change.
                followFilters(item.filterState) { filters ->
                    // Tint the icon while the section's group has active filters.
                    val icon = itemView.findViewById<ImageView>(R.id.subSectionIcon)
                    // Only the item's own group counts: a filter in any other group leaves the
                    // icon untinted.
                    if (filters.getFilters(item.groupID).isEmpty()) {
                        icon.clearColorFilter()
                    } else {
                        icon.setColorFilter(green)
                    }
                }
            }
        }

        class Checkbox(view: View) : ViewHolder(view) {

            fun bind(item: Item.CheckBox) {

                // The facet filter for this box; for example attribute chain with value true gives
                // chain:true, and the opposite value is chain:false.
                val selectFilter = Filter.Facet(item.attribute, item.value)
                val unselectFilter = Filter.Facet(item.attribute, !item.value)

                itemView.findViewById<CheckBox>(R.id.filterCheckbox).setText(item.name)

                // Selecting one restaurant type while the other one has selections asks for confirmation first.
                itemView.findViewById<CheckBox>(R.id.filterCheckbox)
                    .setOnClickListener {
                        // The confirmation path runs only when the click would select the filter;
                        // a click on an already selected box goes straight to proceedWithItem,
                        // which removes it.
                        if (!item.filterState.contains(item.groupID, selectFilter)) {
                            // chain with value true stands for brand restaurants, so the
                            // conflicting selections are the ones held in
                            // groupRestaurantIndependent.
                            if (item.attribute.toString() == "chain" && item.value) {
                                if (item.filterState.getFilters(groupID = groupRestaurantIndependent).isNotEmpty()) {
                                    val alert = AlertDialog.Builder(itemView.context, R.style.DialogFilter)

                                    alert.setTitle("You can only filter by one restaurant type at a time")
                                    alert.setMessage("You have already selected some independent restaurants. By selecting brand restaurants you will clear your selected independent restaurants.")

                                    // Continue applies ClearRestaurantIndependent through notify
                                    // first, then proceedWithItem toggles this filter and reports
                                    // it to the item's action.
                                    alert.setPositiveButton("continue") { _, _ ->
                                        item.filterState.notify(ClearRestaurantIndependent)
                                        proceedWithItem(item)
                                    }

                                    // Cancel only removes selectFilter from the group. On this
                                    // path nothing has added it, and neither proceedWithItem nor
                                    // the item's action runs.
                                    alert.setNegativeButton("cancel") { _, _ ->
                                        item.filterState.notify {
                                            remove(item.groupID, selectFilter)
                                        }
                                    }

                                    // Not cancelable, so the dialog closes only through one of its
                                    // two buttons, and each button decides what happens to the
                                    // filters.
                                    alert.setCancelable(false)
                                    alert.show()
                                } else {
                                    proceedWithItem(item)
                                }
                            } else if (item.attribute.toString() == "chain" && !item.value) {
                                // If the brand group holds no filters, there is nothing to confirm
                                // and the toggle runs at once.
                                if (item.filterState.getFilters(groupRestaurantChain).isNotEmpty()) {
                                    val alert = AlertDialog.Builder(itemView.context, R.style.DialogFilter)

                                    alert.setTitle("You can only filter by one restaurant type at a time")
                                    alert.setMessage("You have already selected some brand restaurants. By selecting independent restaurants you will clear your selected brand restaurants.")

                                    alert.setPositiveButton("continue") { _, _ ->
                                        item.filterState.notify(ClearRestaurantChain)
                                        proceedWithItem(item)
                                    }

                                    alert.setNegativeButton("cancel") { _, _ ->
                                        item.filterState.notify {
                                            remove(item.groupID, selectFilter)
                                        }
                                    }

                                    alert.setCancelable(false)
                                    alert.show()
                                } else {
                                    proceedWithItem(item)
                                }
                            } else {
                                // Attributes other than chain have no rival group and toggle
                                // directly.
                                proceedWithItem(item)
                            }
                        } else {
                            proceedWithItem(item)
                        }
                    }

                // The checked state follows the filter state, not the click itself, so changes
                // that other rows make to this group show here too.
                followFilters(item.filterState) { filters ->
                    itemView.findViewById<CheckBox>(R.id.filterCheckbox).isChecked =
                        selectFilter in filters.getFilters(item.groupID)
                }

            }

            /**
             * Toggles the filter. If selectFilter is absent, it is added and the opposite value is
             * removed from the same group, so this path never leaves chain:true and chain:false
             * side by side. If it is present, only it is removed. The item's action is then told
             * the new state, for example action(holder, true) after a selection.
             */
            fun proceedWithItem(item: Item.CheckBox) {
                val selectFilter = Filter.Facet(item.attribute, item.value)
                val unselectFilter = Filter.Facet(item.attribute, !item.value)
                // Read before notify, so it describes the click: true when this call adds the
                // filter.
                val selected = !item.filterState.contains(item.groupID, selectFilter)

                // Both changes are made in one notify block, so subscribers see the add and the
                // remove as a single update.
                item.filterState.notify {
                    if (selected) {
                        add(item.groupID, selectFilter)
                        remove(item.groupID, unselectFilter)
                    } else {
                        remove(item.groupID, selectFilter)
                    }
                }

                item.action(this, selected)
            }

        }

        class FacetSearch(view: View) : ViewHolder(view) {

            private val connection = ConnectionHandler()

            /**
             * Each bind builds a new FacetsSearcher over the item's attribute and query and wires
             * it to the search box. The facets it returns, and those the item's hits searcher
             * returns through connectorHits, go to the same adapter and presenter. Both connectors
             * write to the same FilterState and groupID, so a selection made from either list
             * lands in one group.
             */
            fun bind(item: Item.FacetSearch) {

                val searcher =
                    FacetsSearcher(clientSearch, indexName, item.attribute, item.query)
                val searchBoxConnector = SearchBoxConnector(searcher)
                val searchBoxView = SearchBoxViewAppCompat(itemView.findViewById(R.id.filterFacetSearch))
                val factory = FilterFacetFactory
                val adapterFacets = FacetListAdapter(factory)
                val connectorFacets = FacetListConnector(
                    searcher,
                    filterState = item.filterState,
                    attribute = item.attribute,
                    selectionMode = item.selectionMode,
                    groupID = item.groupID
                )
                val connectorHits = FacetListConnector(
                    item.searcher,
                    filterState = item.filterState,
                    attribute = item.attribute,
                    selectionMode = item.selectionMode,
                    groupID = item.groupID
                )
                val facetSortCriterion = listOf(
                    FacetSortCriterion.AlphabeticalAscending,
                )
                // Sorts facet values alphabetically and passes at most 100 of them to the adapter.
                val presenter = DefaultFacetListPresenter(facetSortCriterion, 100)

                // queryHint is a string resource id, resolved with the row's context.
                searchBoxView.searchView.queryHint = itemView.context.getString(item.queryHint)

                // Every connection goes into one handler, so unbind can disconnect all of them
                // with a single call.
                connection += searchBoxConnector
                connection += connectorFacets
                connection += connectorHits
                connection += connectorFacets.connectView(adapterFacets, presenter)
                connection += connectorHits.connectView(adapterFacets, presenter)
                connection += searchBoxConnector.connectView(view = searchBoxView)

                val recyclerViewFacets =
                    itemView.findViewById<RecyclerView>(R.id.filterFacetList)

                recyclerViewFacets.adapter = adapterFacets
                // With no item animator, facet list updates are applied without animation.
                recyclerViewFacets.itemAnimator = null
                // Facet values are laid out in a two-column grid.
                recyclerViewFacets.layoutManager = GridLayoutManager(itemView.context, 2)

                // Runs the item's hits searcher, so connectorHits gets facet counts to pass to the
                // shared adapter.
                item.searcher.searchAsync()
            }

            fun unbind() {
                connection.disconnect()
            }

        }

        class Facet(view: View) : ViewHolder(view) {

            private val connection = ConnectionHandler()

            /**
             * The connector always uses multiple selection, whatever the item holds, and
             * item.presenter reshapes the list of facet and selected pairs before the adapter
             * shows it.
             */
            fun bind(item: Item.Facet) {

                val adapterFacets = FilterFacetAdapter(FilterFacetFactory)
                val connectorFacets = FacetListConnector(
                    item.searcher,
                    filterState = item.filterState,
                    attribute = item.attribute,
                    selectionMode = SelectionMode.Multiple,
                    groupID = item.groupID
                )

                connection += connectorFacets
                connection += connectorFacets.connectView(adapterFacets, item.presenter)

                val recyclerViewFacets =
                    itemView.findViewById<RecyclerView>(R.id.filterFacetList)
                recyclerViewFacets.adapter = adapterFacets
                recyclerViewFacets.itemAnimator = null
                with(item) {
                    // Item id 1 gets a single column; any other id gets two. For example, id 4
                    // shows facets in a two-column grid.
                    recyclerViewFacets.layoutManager = GridLayoutManager(
                        itemView.context,
                        if (id == 1) { 1 } else { 2 }
                    )
                }
            }

            fun unbind() {
                connection.disconnect()
            }

        }

        class Current(view: View) : ViewHolder(view) {

            private val connection = ConnectionHandler()
            /**
             * Shows each filter's value and operator with plain toString, with no further
             * formatting.
             */
            private val customPresenter = DefaultFilterPresenter(
                valuePresenter = { it.toString() },
                operatorPresenter = { it.toString() },
            )

            /**
             * The connector lists current filters from all of item.groupIDs as chips in the chip
             * group; removing a chip goes back through the connector to the FilterState.
             */
            fun bind(item: Item.Current) {
                val connector = FilterCurrentConnector(
                    filterState = item.filterState,
                    groupIDs = item.groupIDs
                )
                val currentFilterView = DefaultFilterCurrentView(
                    chipGroup = itemView.findViewById(R.id.filterCurrentChipGroup),
                    layoutRes = R.layout.algolia_filter_current_item
                )
                val presenter = DefaultFilterCurrentPresenter(
                    filterPresenter = customPresenter
                )

                itemView.findViewById<TextView>(R.id.filterCurrentName).setText(item.name)

                connection += connector
                connection += connector.connectView(currentFilterView, presenter)

                // Hides the title and chips while none of the followed groups holds a filter. For
                // example, with groups A and B, A empty and B holding one filter, both stay
                // visible.
                followFilters(item.filterState) { filters ->
                    TransitionManager.beginDelayedTransition(itemView as ViewGroup)
                    // Gathers the filters of every followed group; only whether the list is empty
                    // is used.
                    val numberOfElements = ArrayList<Filter>()
                    for (id in item.groupIDs) {
                        filters.getFilters(groupID = id).let {
                            numberOfElements.addAll(it)
                        }
                    }
                    if (numberOfElements.isEmpty()) {
                        itemView.findViewById<TextView>(R.id.filterCurrentName).visibility = View.GONE
                        itemView.findViewById<ChipGroup>(R.id.filterCurrentChipGroup).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.filterCurrentName).visibility = View.VISIBLE
                        itemView.findViewById<ChipGroup>(R.id.filterCurrentChipGroup).visibility = View.VISIBLE
                    }
                }

            }

            fun unbind() {
                connection.disconnect()
            }

        }

        class Party(view: View) : ViewHolder(view) {

            private val connection = ConnectionHandler()
            /**
             * 8dp in pixels for the left margin of each icon; for example, a density of 2.0 gives
             * 16 px.
             */
            private val dp8 = (view.resources.displayMetrics.density * 8).toInt()

            fun bind(item: Item.Party) {

                // Finds, in the item's group, the numeric comparison on the item's attribute with
                // the item's operator, and returns its number only if that is an Int. With no such
                // filter, or a non-Int number such as a Double, the result is null.
                fun getProgress(party: Item.Party, filters: Filters): Int? {
                    val noNumeric = filters.getNumericFilters(party.groupID).filter { it.attribute == party.attribute }
                    val value = noNumeric.map { it.value }
                    val comparison = value.filterIsInstance<Filter.Numeric.Value.Comparison>()
                    val partyFilter = comparison.firstOrNull { it.operator == party.operator }
                    val nr = partyFilter?.number
                    return nr as? Int
                }

                val seekBarPresenter = FilterSeekBarParty(itemView, item)
                val range = Range(item.min, item.max)
                val model = NumberViewModel(range = range)

                // Clearing first means a rebind does not stack icons on the previous ones; the
                // loop below then adds one icon per value from 1 to max, for example six icons
                // when max is 6.
                itemView.findViewById<LinearLayout>(R.id.filterPartyIcons).removeAllViews()

                (1..item.max).forEach { _ ->
                    val icon = ImageView(itemView.context).apply {
                        setImageResource(R.drawable.ic_party)
                        // Icons start hidden; the filter callback below decides how many to show.
                        visibility = View.INVISIBLE
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        ).apply {
                            // Each icon has weight 1 and the container's weightSum is set to max,
                            // so the icons share the width equally.
                            weight = 1F
                            setMargins(dp8, 0, 0, 0)
                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.filterPartyIcons).addView(icon)
                }

                // Reads the current filters once, so the bar is placed before the model
                // connections are made.
                val nr = getProgress(item, item.filterState.filters.value)

                // The bar counts from 0 while values count from 1, so a filter of 4 gives progress
                // 3; with no filter the progress is 1.
                itemView.findViewById<SeekBar>(R.id.filterPartySeekBar).progress = nr?.minus(1) ?: 1
                // A bar from 0 to max-1 covers the values 1 to max; for example, max 6 gives a bar
                // maximum of 5.
                itemView.findViewById<SeekBar>(R.id.filterPartySeekBar).max = item.max - 1
                itemView.findViewById<LinearLayout>(R.id.filterPartyIcons).weightSum = item.max.toFloat()

                connection += model.connectView(seekBarPresenter)
                // The model's number is written into the FilterState as a comparison on the item's
                // attribute, with its operator, in its group.
                connection += model.connectFilterState(
                    filterState = item.filterState,
                    attribute = item.attribute,
                    operator = item.operator,
                    groupID = item.groupID,
                )

                // Shows the first progress icons, or two when no filter is set; for example, a
                // filter of 3 shows icons 0, 1 and 2 and hides the rest.
                followFilters(item.filterState) { filters ->
                    val progress = getProgress(item, filters)
                    itemView.findViewById<LinearLayout>(R.id.filterPartyIcons).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.filterPartyIcons).children.forEachIndexed { index, imageView ->
                        if (index < (progress ?: 2)) imageView.visibility = View.VISIBLE
                        else imageView.visibility = View.INVISIBLE
                    }
                    // Once the filter is gone, the bar is put back at progress 1, matching the two
                    // icons shown by default.
                    if (progress == null) itemView.findViewById<SeekBar>(R.id.filterPartySeekBar).progress = 1
                }
            }

            fun unbind() {
                connection.disconnect()
            }

        }
    }

    /**
     * The ordinal of each constant is the view type int; getItemViewType and onCreateViewHolder
     * both go through this one enum, so the order of constants just has to stay the same in both.
     */
    enum class Type {
        Divider, Section, SubSection, FacetSearch, Facet, Current, Party, CheckBox
    }

    /**
     * Immutable row descriptions; because they are data classes, DiffUtil compares their contents
     * by equality.
     */
    sealed class Item {

        abstract val id: Int

        /**
         * A single shared instance, so every divider row uses the same object, with id 0.
         */
        object Divider : Item() {
            override val id: Int = 0
        }

        /**
         * text is a string resource id passed to setText, and action builds the click listener
         * when the row is bound.
         */
        data class Section(
            override val id: Int,
            val text: Int,
            val isOpen: Boolean = false,
            val action: (ViewHolder.Section, Item.Section) -> View.OnClickListener,
        ) : Item()

        /**
         * Carries child items and an open flag through Sub, along with the group whose filters
         * tint its icon.
         */
        data class SubSection(
            override val id: Int,
            val text: Int,
            val icon: Int,
            val filterState: FilterState,
            val groupID: FilterGroupID,
            override val child: List<Item>,
            override val isOpen: Boolean = false,
            val action: (ViewHolder.SubSection, Item.SubSection) -> View.OnClickListener,
        ) : Item(), Sub

        data class FacetSearch(
            override val id: Int,
            val searcher: HitsSearcher,
            val attribute: Attribute,
            val query: Query,
            @StringRes val queryHint: Int,
            val filterState: FilterState,
            val groupID: FilterGroupID,
            val selectionMode: SelectionMode,
        ) : Item()

        /**
         * presenter is a function on the list of facet and selected pairs that returns the list to
         * display, for example a reordered or shortened one.
         */
        data class Facet(
            override val id: Int,
            val attribute: Attribute,
            val searcher: HitsSearcher,
            val filterState: FilterState,
            val groupID: FilterGroupID,
            val presenter: (List<Pair<com.algolia.search.model.search.Facet, Boolean>>).() -> List<Pair<com.algolia.search.model.search.Facet, Boolean>>,
        ) : Item()

        data class Current(
            override val id: Int,
            @StringRes val name: Int,
            val filterState: FilterState,
            val groupIDs: List<FilterGroupID>,
        ) : Item()

        /**
         * min and max bound the number model; max also sets how many icons are drawn and the bar's
         * maximum.
         */
        data class Party(
            override val id: Int,
            val min: Int,
            val max: Int,
            val attribute: Attribute,
            val operator: NumericOperator,
            val filterState: FilterState,
            val groupID: FilterGroupID,
        ) : Item()

        /**
         * value picks which facet value the box selects; action is told whether a click selected
         * or cleared the filter.
         */
        data class CheckBox(
            override val id: Int,
            @StringRes val name: Int,
            val attribute: Attribute,
            val value: Boolean,
            val filterState: FilterState,
            val groupID: FilterGroupID,
            override val child: List<Item>,
            override val isOpen: Boolean = false,
            val action: (RecyclerView.ViewHolder, Boolean) -> Unit
        ) : Item(), Sub

        /**
         * Shared shape for items that can hold child items and an open or closed state.
         */
        interface Sub {

            val child: List<Item>

            val isOpen: Boolean

        }
    }

    companion object {

        val diffUtil = object : DiffUtil.ItemCallback<Item>() {

            // Matches on subtype alone, so any two items of the same class, such as two Facet
            // items, count as the same row; a change in their fields is handled as a content
            // update and the row is rebound.
            override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem::class == newItem::class
            }

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem == newItem
        }
    }

    /**
     * The view type is the Type ordinal of the item's subtype; for example, a Facet item gives
     * Type.Facet.ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        val type = when(item) {
            is Item.Divider -> Type.Divider
            is Item.Section -> Type.Section
            is Item.SubSection -> Type.SubSection
            is Item.FacetSearch -> Type.FacetSearch
            is Item.Facet -> Type.Facet
            is Item.Current -> Type.Current
            is Item.Party -> Type.Party
            is Item.CheckBox -> Type.CheckBox
            else -> throw java.lang.Exception("Unknown type $item")
        }

        return type.ordinal
    }

    /**
     * The casts hold because the view type of a position, chosen in getItemViewType, picked the
     * holder class; Divider holders reach the empty branch.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ViewHolder.Section -> holder.bind(item as Item.Section)
            is ViewHolder.SubSection -> holder.bind(item as Item.SubSection)
            is ViewHolder.FacetSearch -> holder.bind(item as Item.FacetSearch)
            is ViewHolder.Facet -> holder.bind(item as Item.Facet)
            is ViewHolder.Current -> holder.bind(item as Item.Current)
            is ViewHolder.Party -> holder.bind(item as Item.Party)
            is ViewHolder.Checkbox -> holder.bind(item as Item.CheckBox)
            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Looks the Type up by ordinal, the reverse of getItemViewType, so each view type int maps
        // back to one layout and holder class.
        val type = Type.values()[viewType]

        return when (type) {
            Type.Divider -> ViewHolder.Divider(parent.inflate(R.layout.algolia_item_divider))
            Type.Section -> ViewHolder.Section(parent.inflate(R.layout.algolia_filter_section))
            Type.SubSection -> ViewHolder.SubSection(parent.inflate(R.layout.algolia_filter_sub_section))
            Type.FacetSearch -> ViewHolder.FacetSearch(parent.inflate(R.layout.algolia_filter_facet_search))
            Type.Facet -> ViewHolder.Facet(parent.inflate(R.layout.algolia_filter_facet))
            Type.Current -> ViewHolder.Current(parent.inflate(R.layout.algolia_filter_current))
            Type.Party -> ViewHolder.Party(parent.inflate(R.layout.algolia_filter_party))
            Type.CheckBox -> ViewHolder.Checkbox(parent.inflate(R.layout.algolia_filter_checkbox))
        }
    }

    /**
     * Every holder stops following the filters; holders with a ConnectionHandler are also unbound,
     * each one disconnecting what bind connected.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        // After the base call, the holder stops following the filters before its connections are
        // dropped, so no callback keeps updating a view that is about to be reused.
        super.onViewRecycled(holder)
        holder.unfollowFilters()
        when (holder) {
            is ViewHolder.FacetSearch -> holder.unbind()
            is ViewHolder.Facet -> holder.unbind()
            is ViewHolder.Current -> holder.unbind()
            is ViewHolder.Party -> holder.unbind()
            else -> {}
        }
    }
}
