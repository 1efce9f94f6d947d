/*
 * Refers to a brand by nullable id and name, without images.
 */
package uk.co.evvilor.app.model

data class BrandRef(
    val id: String? = null,
    val name: String? = null
)
