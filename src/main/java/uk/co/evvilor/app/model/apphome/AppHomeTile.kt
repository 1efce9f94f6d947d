/*
 * Home tile data class; every field is nullable and needs a null check before use.
 */
package uk.co.evvilor.app.model.apphome

data class AppHomeTile(
    val link: AppHomeTileLink?,
    val mainText: String?,
    val subText: String?,
    val image: String?
)
