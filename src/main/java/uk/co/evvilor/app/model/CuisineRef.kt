/*
 * Cuisine reference with only an id and a name, both optional.
 */
package uk.co.evvilor.app.model

data class CuisineRef(
    val id: String? = null,
    val name: String? = null,
)
