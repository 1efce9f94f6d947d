/*
 * Holds one latitude and longitude pair as Double values.
 */
package uk.co.evvilor.app.model.location

data class GeoCodeLocation(
        val lat: Double,
        val lng: Double
)
