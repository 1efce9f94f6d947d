/*
 * Callback a suggestion row runs when the user taps it.
 */
package uk.co.evvilor.app.ui.search

internal abstract class SearchRestaurantsListOnClickListener {
    abstract fun clicked()
}
