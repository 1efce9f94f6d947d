package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When an offer holds: day and evening per weekday, and the days it is available on by name
 * ("Monday" … "Sunday", and "December" when it holds in December).
 */
@Serializable
data class Availability(
    val monday: Day,
    val tuesday: Day,
    val wednesday: Day,
    val thursday: Day,
    val friday: Day,
    val saturday: Day,
    val sunday: Day,
    @SerialName("available_day") val availableDay: List<String>? = null
) {
    @Serializable
    data class Day(val day: Boolean, val evening: Boolean)
}
