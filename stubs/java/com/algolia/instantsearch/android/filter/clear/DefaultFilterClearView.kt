// Stand-in for Algolia InstantSearch Android 3.x (not served here): a view whose click clears filters.
package com.algolia.instantsearch.android.filter.clear

import android.view.View
import com.algolia.instantsearch.filter.clear.FilterClearView

class DefaultFilterClearView(val view: View) : FilterClearView {
    override var onClear: (() -> Unit)? = null

    init {
        view.setOnClickListener { onClear?.invoke() }
    }
}
