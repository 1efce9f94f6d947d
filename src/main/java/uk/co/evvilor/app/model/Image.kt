/*
 * Holds an image's optional identifier and link, both defaulting to null.
 */
package uk.co.evvilor.app.model

data class Image(val id: String? = null, val href: String? = null)
