/*
 * Serializable partner model holding one nullable account that has no default.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class Partner(
  val account: Account?,
)
