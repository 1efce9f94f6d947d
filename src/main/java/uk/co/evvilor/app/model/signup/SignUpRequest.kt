/*
 * Holds the fields of a sign-up that includes a membership, plus login, marketing-consent and
 * terms choices.
 */
package uk.co.evvilor.app.model.signup

import uk.co.evvilor.app.model.membership.Membership

data class SignUpRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val membership: Membership,
    val logCustomerIn: Boolean,
    val marketingOptin: Boolean,
    val termsIdAccepted: String
)
