/*
 * Focus and emptiness flags for the index and places searches, all false by default.
 */
package uk.co.evvilor.app.algolia

data class SearchViewState(
    val indexIsEmpty: Boolean = false,
    val indexHasFocus: Boolean = false,
    val placesHasFocus: Boolean = false,
    val placesIsEmpty: Boolean = false
)
