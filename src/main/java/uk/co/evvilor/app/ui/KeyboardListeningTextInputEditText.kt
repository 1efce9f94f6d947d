/*
 * TextInputEditText that reports each key event reaching it before the IME to an optional listener
 * registered through setKeyImeChangeListener.
 */
package uk.co.evvilor.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

/*
    this is the same as the one for the plain edit text view.
 */
class KeyboardListeningTextInputEditText(context: Context, attrs: AttributeSet): TextInputEditText(context, attrs) {
    private var keyImeChangeListener: KeyImeChangeListener? = null
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyImeChangeListener != null) {
            keyImeChangeListener!!.onKeyIme(keyCode, event)
        }
        // Returning false lets the event continue to the IME and normal handling, so the listener
        // only observes.
        return false
    }

    fun setKeyImeChangeListener(listener: KeyImeChangeListener) {
        this.keyImeChangeListener = listener
    }
}
