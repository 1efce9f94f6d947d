/*
 * Holds one optional AvailabilityTime per weekday, Monday to Sunday, and any day not supplied
 * defaults to null.
 */
package uk.co.evvilor.app.model

data class Availability(
    val monday: AvailabilityTime? = null,
    val tuesday: AvailabilityTime? = null,
    val wednesday: AvailabilityTime? = null,
    val thursday: AvailabilityTime? = null,
    val friday: AvailabilityTime? = null,
    val saturday: AvailabilityTime? = null,
    val sunday: AvailabilityTime? = null
)
