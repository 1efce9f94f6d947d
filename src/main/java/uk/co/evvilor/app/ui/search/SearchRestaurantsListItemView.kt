/*
 * Lets the presenter fill a suggestion row without knowing its view class.
 */
package uk.co.evvilor.app.ui.search

internal interface SearchRestaurantsListItemView {
    var suggestionValue: String
    fun setSuggestionIcon(icon_string: String)
    fun setOnClickListener(searchRestaurantsListClickListener: SearchRestaurantsListOnClickListener)
}
