/*
 * Lets a page report whether it consumed a back press.
 */
package uk.co.evvilor.app.ui.main

interface BackFlagInterface {
    fun onBackPressed(): Boolean
}
