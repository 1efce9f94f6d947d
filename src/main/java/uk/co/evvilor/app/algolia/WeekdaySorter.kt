/*
 * Orders weekday facet items from Monday to Sunday and puts a copy of the current day's item on
 * top. It returns a new list and leaves the input unchanged.
 */
package uk.co.evvilor.app.algolia

import com.algolia.search.model.search.Facet
import uk.co.evvilor.app.algolia.filter.FilterFacetAdapter

internal object WeekdaySorter : (List<Pair<Facet, Boolean>>) -> List<Pair<Facet, Boolean>> {

    override fun invoke(items: List<Pair<Facet, Boolean>>): List<Pair<Facet, Boolean>> {
        val sorted = items.toMutableList()
        val weekdays = listOf(
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday",
            "December"
        )
        // Names not in the list get index -1, so they sort ahead of Monday. The sort is stable, so
        // items with equal keys keep their order.
        sorted.sortWith(Comparator { f1, f2 -> weekdays.indexOf(f1.first.value).compareTo(weekdays.indexOf(f2.first.value)) })

        if (sorted.size > 0) {
            // The current day is repeated at the top of the list
            val currentDay = sorted.firstOrNull { it.first.value == FilterFacetAdapter.currentDay }
            currentDay?.let { sorted.add(0, it) }
        }

        return sorted
    }
}
