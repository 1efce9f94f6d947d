/*
 * Customer record; all fields are required and non-null, with no defaults.
 */
package uk.co.evvilor.app.model

data class Customer(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val memberships: ArrayList<Membership>
)
