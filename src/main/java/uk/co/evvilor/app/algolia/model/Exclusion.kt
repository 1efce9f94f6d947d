/*
 * Serializable start and end dates held as unparsed strings; decoding requires both fields.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class Exclusion(val startDate: String, val endDate: String)
