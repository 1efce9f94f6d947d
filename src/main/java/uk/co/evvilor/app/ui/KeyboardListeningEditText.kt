package uk.co.evvilor.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

// EditText that forwards key events seen before the IME handles them to a listener.
class KeyboardListeningEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    /**
     * Until a listener is set, key events are passed on without notice.
     */
    private var keyImeChangeListener: KeyImeChangeListener? = null
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyImeChangeListener != null) {
            keyImeChangeListener!!.onKeyIme(keyCode, event)
        }
        // Always returning false leaves every key to normal handling, so the listener only
        // observes.
        return false
    }

    fun setKeyImeChangeListener(listener: KeyImeChangeListener) {
        this.keyImeChangeListener = listener
    }
}
