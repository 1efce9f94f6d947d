/*
 * Wraps a brand's optional svg string, which defaults to null.
 */
package uk.co.evvilor.app.model

data class BrandImages(
    val svg: String? = null
)
