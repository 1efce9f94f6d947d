/*
 * Latitude and longitude as BigDecimal values, both nullable and defaulting to null.
 */
package uk.co.evvilor.app.model

import java.math.BigDecimal

data class Geolocation(
    val lat: BigDecimal? = null,
    val long: BigDecimal? = null
)
