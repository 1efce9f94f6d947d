/*
 * Turns an offer into at most three drawable ids for its card: a party-size icon first, then the
 * Friday and Saturday time slots. Each enum entry holds the four slot icons for one day, and only
 * Friday and Saturday are read here.
 */
package uk.co.evvilor.app.algolia.model

import uk.co.evvilor.app.R

/** The icons that show a time slot as available or not. December has one icon per state. */
enum class TimeAvailability(val icons: Icons) {
    Friday(Icons(R.drawable.ic_fri_yes, R.drawable.ic_fri_no, R.drawable.ic_fri_pm_yes, R.drawable.ic_fri_pm_no)),
    Saturday(Icons(R.drawable.ic_sat_yes, R.drawable.ic_sat_no, R.drawable.ic_sat_pm_yes, R.drawable.ic_sat_pm_no)),
    December(Icons(R.drawable.ic_dec_yes, R.drawable.ic_dec_no, R.drawable.ic_dec_yes, R.drawable.ic_dec_no))
}

fun Offer.toTimeAvailabilities(): List<Int> {
  val timeAvailabilities = mutableListOf<Int>()

  // Only the even counts from 2 to 12 have an icon. Any other maxDiners adds nothing, which leaves
  // all three places to the slots.
  when (maxDiners) {
    2 -> timeAvailabilities.add(R.drawable.ic_max_2_diners)
    4 -> timeAvailabilities.add(R.drawable.ic_max_4_diners)
    6 -> timeAvailabilities.add(R.drawable.ic_max_6_diners)
    8 -> timeAvailabilities.add(R.drawable.ic_max_8_diners)
    10 -> timeAvailabilities.add(R.drawable.ic_max_10_diners)
    12 -> timeAvailabilities.add(R.drawable.ic_max_12_diners)
  }

  val availability = this.availability

  // Closed slots are added before open ones, so they claim the three places first. For example,
  // four diners with only Friday's day slot closed gives [four diners, Friday day closed, Saturday
  // day open].
  if (availability.friday.day.not()) {
    timeAvailabilities.add(TimeAvailability.Friday.icons.dayUnavailable)
  }
  if (availability.saturday.day.not()) {
    timeAvailabilities.add(TimeAvailability.Saturday.icons.dayUnavailable)
  }
  if (availability.friday.evening.not()) {
    timeAvailabilities.add(TimeAvailability.Friday.icons.eveningUnavailable)
  }
  if (availability.saturday.evening.not()) {
    timeAvailabilities.add(TimeAvailability.Saturday.icons.eveningUnavailable)
  }
  if (availability.friday.day) {
    timeAvailabilities.add(TimeAvailability.Friday.icons.dayAvailable)
  }
  if (availability.saturday.day) {
    timeAvailabilities.add(TimeAvailability.Saturday.icons.dayAvailable)
  }
  if (availability.friday.evening) {
    timeAvailabilities.add(TimeAvailability.Friday.icons.eveningAvailable)
  }
  if (availability.saturday.evening) {
    timeAvailabilities.add(TimeAvailability.Saturday.icons.eveningAvailable)
  }

  // We only show a maximum of 3 availabilities
  val displayedTimeAvailabilities = timeAvailabilities.take(3)

  when (availability.availableDay?.contains("December")) {
    true -> TimeAvailability.December.icons.dayAvailable
    else -> TimeAvailability.December.icons.dayUnavailable
  }

  return displayedTimeAvailabilities
}
