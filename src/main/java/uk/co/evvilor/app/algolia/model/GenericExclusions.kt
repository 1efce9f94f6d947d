/*
 * Decodes three optional exclusion flags; each defaults to null, so an absent key reads as null
 * rather than false.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class GenericExclusions(
        val excludeDecember: Boolean? = null,
        val excludeBankHoliday : Boolean? = null,
        val excludeCelebration : Boolean? = null
)
