// Stand-in for MarkedView (com.mittsu.markedview, not served here): only the member the app calls.
// It shows the Markdown source it is given as plain, scrollable text (no Markdown engine).
package com.mittsu.markedview

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarkedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        movementMethod = ScrollingMovementMethod()
    }

    fun setMDText(text: String?) {
        setText(text.orEmpty())
    }
}
