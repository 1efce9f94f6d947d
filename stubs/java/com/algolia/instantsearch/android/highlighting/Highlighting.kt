// Stand-in for Algolia InstantSearch Android 3.x (not served here): highlighted parts in bold.
package com.algolia.instantsearch.android.highlighting

import android.text.SpannedString
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import com.algolia.instantsearch.core.highlighting.HighlightedString

fun HighlightedString.toSpannedString(): SpannedString = buildSpannedString {
    tokens.forEach { if (it.highlighted) bold { append(it.content) } else append(it.content) }
}
