/*
 * Seven named constants, with ordinals in declaration order starting at Explore.
 */
package uk.co.evvilor.app.algolia.model

enum class ActiveFragment() {
    Explore, SuggestionPlace, SuggestionIndex, Result, Map, Filter, LocationSearch
}
