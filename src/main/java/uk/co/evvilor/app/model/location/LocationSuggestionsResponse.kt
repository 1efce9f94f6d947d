/*
 * Holds the list of location suggestion results, which may be empty.
 */
package uk.co.evvilor.app.model.location

data class LocationSuggestionsResponse(
        val results: ArrayList<SuggestionsResults>
)
