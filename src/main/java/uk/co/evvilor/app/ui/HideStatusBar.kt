/*
 * Callback a host implements to hide the status bar on request.
 */
package uk.co.evvilor.app.ui

interface HideStatusBar {
    fun onHideStatusBar()
}
