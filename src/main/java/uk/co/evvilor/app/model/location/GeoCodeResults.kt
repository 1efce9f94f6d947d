/*
 * One geocode result with its formatted address; geometry is nullable, so callers must handle a
 * result with no coordinates.
 */
package uk.co.evvilor.app.model.location

data class GeoCodeResults(val geometry: GeoCodeGeometry?,
                          val formattedAddress: String)
