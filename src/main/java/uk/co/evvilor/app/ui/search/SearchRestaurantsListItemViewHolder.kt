/*
 * Row holder for the search suggestion list. It looks up the text and icon views once and exposes
 * the text as suggestionValue, so a click handler can read back what is shown. It picks the
 * location icon for "Location" rows and the restaurant icon for any other type. Taps on the whole
 * row go to the given listener, and each new listener replaces the previous one.
 */
package uk.co.evvilor.app.ui.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uk.co.evvilor.app.R

internal class SearchRestaurantsListItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView),
    SearchRestaurantsListItemView {

    private val search_suggestion_value: TextView = itemView.findViewById(R.id.search_suggestion_value)
    private val search_suggestion_icon: ImageView = itemView.findViewById(R.id.image_item_type)
    override var suggestionValue: String
        get() = search_suggestion_value.text.toString()
        set(value) {
            search_suggestion_value.text = value
        }

    override fun setOnClickListener(searchRestaurantsListClickListener: SearchRestaurantsListOnClickListener) {
        itemView.setOnClickListener {
            searchRestaurantsListClickListener.clicked()
        }
    }

    override fun setSuggestionIcon(iconString: String) {
        val identifier = if (iconString == "Location") {
            R.drawable.ic_location
        } else {
            R.drawable.ic_restaurant
        }
        search_suggestion_icon.setImageResource(identifier)
    }
}
