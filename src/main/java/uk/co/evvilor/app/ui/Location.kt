/*
 * Contract for requesting location permission, fetching the last location and formatting it as
 * text.
 */
package uk.co.evvilor.app.ui

interface Location {
    fun buildLocationPermissionRequest(onGranted: () -> Unit)

    fun hasLocationPermissionAndReceiverEnabled(): Boolean

    fun getLastLocation(onRetrieved: (android.location.Location?) -> Unit = {})

    fun toLocationString(lastLocation: android.location.Location?): String?
}
