package uk.co.evvilor.app.algolia.model

import uk.co.evvilor.app.R

/** The icons that show a time slot as available or not. December has one icon per state. */
enum class TimeAvailability(val icons: Icons) {
    Friday(Icons(R.drawable.ic_fri_yes, R.drawable.ic_fri_no, R.drawable.ic_fri_pm_yes, R.drawable.ic_fri_pm_no)),
    Saturday(Icons(R.drawable.ic_sat_yes, R.drawable.ic_sat_no, R.drawable.ic_sat_pm_yes, R.drawable.ic_sat_pm_no)),
    December(Icons(R.drawable.ic_dec_yes, R.drawable.ic_dec_no, R.drawable.ic_dec_yes, R.drawable.ic_dec_no))
}
