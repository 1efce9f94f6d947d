package uk.co.evvilor.app.model.location

/**
 * One location suggestion whose formatted address is nullable and may be absent.
 */
data class SuggestionsResults(
        val formattedAddress: String?
)
