/*
 * Wraps the single membership number to be added, as a non-null string.
 */
package uk.co.evvilor.app.model.membership

data class AddMembershipRequest(val membershipNumber: String)
