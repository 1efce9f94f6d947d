/*
 * Groups four integer values for day and evening, each split by available or unavailable.
 */
package uk.co.evvilor.app.algolia.model

data class Icons(
        val dayAvailable: Int,
        val dayUnavailable: Int,
        val eveningAvailable: Int,
        val eveningUnavailable: Int
)
