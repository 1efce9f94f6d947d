/*
 * Decodes a primary image string and a logo list; neither has a default, so both must be present.
 */
package uk.co.evvilor.app.algolia.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageJson(
        val primaryImage : String,
        val logo : List<String>
)
