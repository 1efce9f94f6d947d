/*
 * Every offer field is nullable and defaults to null, so Offer() is valid.
 */
package uk.co.evvilor.app.model

data class Offer(
		val id: String? = null,
		val name: String? = null,
		val availability: Availability? = null,
		val maxDiners: Int? = null,
		val genericExclusions: Exclusion? = null
)
