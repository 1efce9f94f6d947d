/*
 * Serializable offer model where name, maxDiners and genericExclusions may be absent from input,
 * but consumers and availability are required.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Offer(
  val name: String = "",
  @SerialName("max_diners") val maxDiners: Int? = null,
  val consumers: Int,
  val genericExclusions: GenericExclusions? = null,
  val availability: Availability
)

private fun getDefaultDay(): Availability.Day {
  return Availability.Day(false, false)
}

/**
 * Seven all-false days, each from a separate getDefaultDay call, plus an empty list.
 */
private fun getDefaultAvailability(): Availability {
  return Availability(
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    listOf()
  )
}
