/*
 * Describes a brand by id, name and optional images, all nullable.
 */
package uk.co.evvilor.app.model

data class Brand(
    val id: String? = null,
    val name: String? = null,
    val images: BrandImages? = null
)
