/*
 * Shows place search suggestions in a RecyclerView and formats each place as a single line of
 * text. Search hits reach the adapter through setHits, which passes them to submitList so that
 * DiffUtilAny drives the diffing. ViewHolder.bind then builds each row's label, and the companion
 * format builds the same label without a view.
 */
package uk.co.evvilor.app.algolia.suggestion

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.algolia.instantsearch.android.inflate
import com.algolia.instantsearch.android.highlighting.toSpannedString
import com.algolia.instantsearch.core.highlighting.HighlightTokenizer
import com.algolia.instantsearch.core.hits.HitsView
import com.algolia.search.model.places.PlaceLanguage
import com.algolia.search.model.search.HighlightResult
import com.algolia.search.serialize.toHighlights

import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.DiffUtilAny

class SuggestionPlacesAdapter : ListAdapter<SuggestionPlacesAdapter.Item, SuggestionPlacesAdapter.ViewHolder>(DiffUtilAny()), HitsView<Any> {

    /**
     * One row holds the place to show and the listener that is attached to the whole row view when
     * the row is bound.
     */
    data class Item(
        val place: PlaceLanguage,
        val onClickListener: View.OnClickListener
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(parent.inflate(R.layout.algolia_item_place, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(item = getItem(position))
    }

    /**
     * The list is submitted unchanged, so every hit passed here has to be an Item for binding to
     * work.
     */
    override fun setHits(hits: List<Any>) = submitList(hits as List<Item>)

    class ViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: Item) {
            // Highlighted local name (or the plain one), then city, county and country when present
            val locale = item.place.highlightResultOrNull?.toHighlights("locale_names")?.firstOrNull()?.tokenize()
                ?: item.place.localNamesOrNull?.firstOrNull()
            itemView.setOnClickListener(item.onClickListener)
            // The name is followed by one comma-separated part for each field that is present: the
            // first city, the first county, and then the country as a whole. For example, the name
            // "Soho" with city ["London"], no county and country "United Kingdom" gives "Soho,
            // London, United Kingdom".
            itemView.findViewById<TextView>(R.id.place_name).text = locale.toString().run { if (item.place.cityOrNull != null) "$this, ${item.place.city.first()}" else this }.run { if (item.place.countyOrNull != null) "$this, ${item.place.county.first()}" else this }.run { if (item.place.countryOrNull != null) "$this, ${item.place.country}" else this }
        }

        companion object {
            /**
             * Builds the same label as bind and returns it as a plain String, for callers that
             * have no view holder.
             */
            fun format(place: PlaceLanguage): String {
                val locale = place.highlightResultOrNull?.toHighlights("locale_names")?.firstOrNull()?.tokenize()
                    ?: place.localNamesOrNull?.firstOrNull()
                return locale.toString().run { if (place.cityOrNull != null) "$this, ${place.city.first()}" else this }.run { if (place.countyOrNull != null) "$this, ${place.county.first()}" else this }.run { if (place.countryOrNull != null) "$this, ${place.country}" else this }
            }

            /**
             * Splits the highlight value into highlighted and plain tokens, then turns those
             * tokens into a spanned string.
             */
            private fun HighlightResult.tokenize() = HighlightTokenizer().invoke(value).toSpannedString()
        }

    }
}
