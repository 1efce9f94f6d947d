/*
 * Serializable holder for one string id, which may be omitted when decoding.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val id : String = ""
)
