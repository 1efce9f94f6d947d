/*
 * Immutable details of an account deletion request, where every field is required.
 */
package uk.co.evvilor.app.model

data class AccountDeletion constructor(
    val name: String,
    val email: String,
    val subject: String,
    val description: String,
    val membershipNumber: String,
    val phone: String,
    val brand: String
)
