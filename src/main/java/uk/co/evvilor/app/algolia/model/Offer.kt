package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * name and maxDiners fall back to defaults when absent; consumers and availability have none, so
 * they must be supplied.
 */
@Serializable
data class Offer(
  val name: String = "",
  @SerialName("max_diners") val maxDiners: Int? = null,
  val consumers: Int,
  val genericExclusions: GenericExclusions? = null,
  val availability: Availability
)
