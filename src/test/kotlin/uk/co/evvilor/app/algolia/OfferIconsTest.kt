/*
 * Checks which three icons toTimeAvailabilities picks for an offer. The picks depend on the party
 * size and on the Friday and Saturday day and evening slots.
 */
package uk.co.evvilor.app.algolia

import org.junit.Assert.assertEquals
import org.junit.Test
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.model.Availability
import uk.co.evvilor.app.algolia.model.Offer
import uk.co.evvilor.app.algolia.model.toTimeAvailabilities

// The three icons of a result card: the party size, then the Friday and Saturday slots, closed ones first.
class OfferIconsTest {
    /**
     * A day that is open for both day and evening, used for every slot the cases leave alone.
     */
    private val open = Availability.Day(day = true, evening = true)

    /**
     * Only the fifth and sixth Day arguments vary, as Friday and Saturday. The other days are
     * always fully open, and the number of consumers is fixed at 2.
     */
    private fun offer(maxDiners: Int?, friday: Availability.Day, saturday: Availability.Day) =
        Offer(maxDiners = maxDiners, consumers = 2, availability = Availability(open, open, open, open, friday, saturday, open, listOf("Friday")))

    @Test
    fun closedSlotsComeFirstAndAtMostThreeShow() {
        // With 4 diners and Friday evening closed, the party-size icon comes first, then the
        // closed Friday evening, then open Friday day. The list stops at three, so no Saturday
        // icon appears.
        assertEquals(
            listOf(R.drawable.ic_max_4_diners, R.drawable.ic_fri_pm_no, R.drawable.ic_fri_yes),
            offer(4, Availability.Day(day = true, evening = false), open).toTimeAvailabilities()
        )
        // With 5 diners no party-size icon appears. When every slot is open, the order is Friday
        // day, Saturday day, then Friday evening.
        assertEquals(
            listOf(R.drawable.ic_fri_yes, R.drawable.ic_sat_yes, R.drawable.ic_fri_pm_yes),
            offer(5, open, open).toTimeAvailabilities()
        )
    }
}
