/*
 * Gson maps the JSON key "X-Auth-Token" onto xAuthToken, because hyphens cannot appear in a plain
 * Kotlin identifier.
 */
package uk.co.evvilor.app.model.apphome

import com.google.gson.annotations.SerializedName

data class AppHomeTileLinkHeader(
    @SerializedName("X-Auth-Token")
    val xAuthToken: String?
)
