/*
 * Builds the display strings for the discover list: a summary of the weekdays a restaurant is
 * available, its distance in miles from the user, and an offer's diner count. Day and unit labels
 * come from the Context's string resources, so the class needs a Context. The methods keep no
 * state between calls and can be called in any order. Distance is measured with Android's
 * Location.distanceTo.
 */
package uk.co.evvilor.app.ui.main.discover

import android.content.Context
import android.location.Location
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Availability
import uk.co.evvilor.app.model.AvailabilityTime
import uk.co.evvilor.app.model.Offer
import uk.co.evvilor.app.model.Restaurant
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DiscoverUtils(private val context: Context) {
    /**
     * Returns an empty string for null availability. A day counts as available when its time has
     * day or evening set to true. The pattern of unavailable days then picks either a compact
     * range or a full list.
     */
    fun createAvailabilityString(availability: Availability?): String {
        if (availability == null) {
            return ""
        }

        // The order Monday=0 to Sunday=6 matters, because the range arithmetic below relies on it
        // and wraps with modulo 7.
        val availabilities = listOf(
            AvailabilityDayHelper(
                availability.monday,
                context.getString(R.string.availablility_MON)
            ),
            AvailabilityDayHelper(
                availability.tuesday,
                context.getString(R.string.availablility_TUE)
            ),
            AvailabilityDayHelper(
                availability.wednesday,
                context.getString(R.string.availablility_WED)
            ),
            AvailabilityDayHelper(
                availability.thursday,
                context.getString(R.string.availablility_THU)
            ),
            AvailabilityDayHelper(
                availability.friday,
                context.getString(R.string.availablility_FRI)
            ),
            AvailabilityDayHelper(
                availability.saturday,
                context.getString(R.string.availablility_SAT)
            ),
            AvailabilityDayHelper(
                availability.sunday,
                context.getString(R.string.availablility_SUN)
            )
        )

        // Days with neither day nor evening availability
        val days = availabilities.filterNot {
            // indexOf works on these same helper instances, and AvailabilityDayHelper is a plain
            // class, so lookups match by identity.
            it.time?.day == true || it.time?.evening == true
        }

        return when {
            // When every day is available, the range runs from the first label to the last, Monday
            // to Sunday.
            days.isEmpty() -> "${availabilities[0].name} to ${availabilities[6].name}"
            // With one closed day, the range starts the day after it and ends the day before it,
            // wrapping round the week. For example, Wednesday (2) closed gives index 3 to
            // (2+6)%7=1, which is Thursday to Tuesday.
            days.size == 1 -> {
                "${availabilities[(availabilities.indexOf(days[0]) + 1) % 7].name} to ${availabilities[(availabilities.indexOf(
                    days[0]
                ) + 6) % 7].name}"
            }
            // Two adjacent closed days, such as Monday (0) and Tuesday (1), give last=1 and
            // first=0, so the range runs from Wednesday (2) to Sunday (6).
            days.size == 2 && abs(availabilities.indexOf(days[0]) - availabilities.indexOf(days[1])) == 1 -> {
                val last = max(availabilities.indexOf(days[0]), availabilities.indexOf(days[1]))
                val first = min(availabilities.indexOf(days[0]), availabilities.indexOf(days[1]))

                "${availabilities[(last + 1) % 7].name} to ${availabilities[(first + 6) % 7].name}"
            }
            // An index gap of 6 happens only for Monday and Sunday together, so the range is fixed
            // at Tuesday to Saturday.
            days.size == 2 && abs(availabilities.indexOf(days[0]) - availabilities.indexOf(days[1])) == 6 -> {
                "${availabilities[1].name} to ${availabilities[5].name}"
            }
            else -> {
                // Every other case, such as three or more closed days or two closed days that are
                // not adjacent, lists the available days joined by " | ". If all days are closed,
                // the result is empty.
                availabilities
                    .filter { it.time?.day == true || it.time?.evening == true }
                    .joinToString(" | ") { it.name }
            }
        }
    }

    /**
     * Returns the distance in metres from Location.distanceTo. A restaurant missing latitude or
     * longitude is treated as infinitely far away.
     */
    private fun distance(from: Location, to: Restaurant): Float {
        if (to.geo.lat == null || to.geo.long == null) {
            return Float.POSITIVE_INFINITY
        }

        val location = Location("")
        location.latitude = to.geo.lat!!.toDouble()
        location.longitude = to.geo.long!!.toDouble()

        return from.distanceTo(location)
    }

    /**
     * Returns an empty string when the restaurant's coordinates or the user's location are
     * missing.
     */
    fun createDistanceString(restaurant: Restaurant, myLocation: Location?): String {
        var distanceLabel = ""
        if (restaurant.geo.lat != null && restaurant.geo.long != null && myLocation != null) {
            // Metres to miles (inches per metre / inches per mile)
            val distance = distance(myLocation, restaurant) * 39.370078 / 63360
            // Under 10 miles the value keeps one decimal, so 3.46 becomes "3.5". From 10 miles up
            // it is whole, so 12.6 becomes "13".
            distanceLabel = if (distance < 10) "%.1f".format(distance)
            else "%.0f".format(distance)

            // The singular label is chosen from the truncated value, so anything from 1.0 to 1.99
            // miles uses the singular form.
            distanceLabel += " ${
                context.getString(
                    if (distance.toInt() == 1) R.string.distance_mile
                    else R.string.distance_miles
                )
            }"
        }
        return distanceLabel
    }

    /**
     * A null or zero maxDiners both give "0". Any other value is returned as its number in text.
     */
    fun createMaxDinnersString(offer: Offer): String {
        return offer.maxDiners?.takeIf { it != 0 }?.toString() ?: "0"
    }

    /**
     * Pairs one day's availability time with its localized label, so the index of a day and its
     * name travel together.
     */
    class AvailabilityDayHelper(availabilityTime: AvailabilityTime?, dayName: String) {
        val time: AvailabilityTime? = availabilityTime
        val name: String = dayName
    }
}
