/*
 * Marks day and evening availability as nullable flags, both null by default.
 */
package uk.co.evvilor.app.model

data class AvailabilityTime(
    val day: Boolean? = null,
    val evening: Boolean? = null
)
