/*
 * Reports whether a membership is valid, whether it is tied to the customer, and its Terms.
 */
package uk.co.evvilor.app.model.membership

import uk.co.evvilor.app.model.Terms

data class MembershipResponse(
    val validMembership: Boolean,
    val associatedWithCustomer: Boolean,
    val terms: Terms
)
