/*
 * Postal address whose parts all default to null, so any subset can be supplied.
 */
package uk.co.evvilor.app.model

data class Address(
    val building: String? = null,
    val street: String? = null,
    val town: String? = null,
    val county: String? = null,
    val postcode: String? = null,
    val country: String? = null,
    val locality: String? = null
)
