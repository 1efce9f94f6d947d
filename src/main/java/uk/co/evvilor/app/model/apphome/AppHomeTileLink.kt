/*
 * Tile link target: an optional URL and optional headers, both nullable.
 */
package uk.co.evvilor.app.model.apphome

data class AppHomeTileLink(
    val url: String?,
    val headers: AppHomeTileLinkHeader?
)
