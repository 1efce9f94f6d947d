/*
 * Serializable address of four string fields, each optional on decode through its default.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val building: String = "",
    val street: String = "",
    val town: String = "",
    val postcode: String = ""
)
