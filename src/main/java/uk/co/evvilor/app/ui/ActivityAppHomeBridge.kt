/*
 * Callbacks a host activity provides so web content can trigger membership updates.
 */
package uk.co.evvilor.app.ui

interface ActivityAppHomeBridge {
    fun updateMembership()
    fun errorPageLoad()
}
