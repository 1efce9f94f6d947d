/*
 * Serializable holder of an optional Address; an absent address field decodes to null.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class Contact(val address: Address? = null)
