/*
 * Holds a signed-up customer's name and email, with a mutable java.util.ArrayList of memberships.
 */
package uk.co.evvilor.app.model.signup

import java.util.ArrayList

import uk.co.evvilor.app.model.membership.Membership

data class SignUpResponse(
    val firstName: String,
    val lastName: String,
    val email: String,
    val memberships: ArrayList<Membership>
)
