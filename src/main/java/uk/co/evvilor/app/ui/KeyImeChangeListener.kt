/*
 * Receives key events from text fields before the input method handles them.
 */
package uk.co.evvilor.app.ui

import android.view.KeyEvent

interface KeyImeChangeListener {
    fun onKeyIme(keyCode: Int, event: KeyEvent)
}
