package uk.co.evvilor.app.algolia

/**
 * Lets a fragment query location state and close its host activity.
 */
interface ActivityFragnentBridge {
    val isGPSEnabled: Boolean
    val isLocationEnabled: Boolean
    val permission: Permissions

    fun closeActivity()


}
