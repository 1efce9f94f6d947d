/*
 * Wraps a single geocode location inside a geometry object.
 */
package uk.co.evvilor.app.model.location

data class GeoCodeGeometry(
        val location: GeoCodeLocation
)
