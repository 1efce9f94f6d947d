/*
 * Contract for reading GPS, location and permission state and for closing the activity.
 */
package uk.co.evvilor.app.algolia

interface ActivityFragnentBridge {
    fun isGPSEnabled(): Boolean
    fun isLocationEnabled(): Boolean
    fun getPermission(): Permissions

    fun closeActivity()


}
