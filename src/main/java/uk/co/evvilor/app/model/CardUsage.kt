/*
 * Records card usage by a single required, non-null id string.
 */
package uk.co.evvilor.app.model

data class CardUsage(
    val id: String
)
