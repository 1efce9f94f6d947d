package uk.co.evvilor.app.algolia.filter

import com.algolia.instantsearch.android.filter.facet.FacetListAdapter
import com.algolia.instantsearch.android.filter.facet.FacetListViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The facet values of a filter row, each drawn by the holders of [factory].
 */
class FilterFacetAdapter(factory: FacetListViewHolder.Factory) : FacetListAdapter(factory) {

    companion object {
        /** Today's weekday as the availability facet names it, e.g. "Monday". */
        val currentDay: String get() = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())
    }
}
