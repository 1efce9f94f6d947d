// Stand-in for Algolia InstantSearch Android 3.x (not served here): splits "<em>"-tagged text.
package com.algolia.instantsearch.core.highlighting

data class HighlightToken(val content: String, val highlighted: Boolean)

data class HighlightedString(val original: String, val tokens: List<HighlightToken>)

class HighlightTokenizer(private val preTag: String = "<em>", private val postTag: String = "</em>") {
    operator fun invoke(input: String): HighlightedString {
        val tokens = mutableListOf<HighlightToken>()
        var rest = input
        while (true) {
            val start = rest.indexOf(preTag)
            val end = if (start < 0) -1 else rest.indexOf(postTag, start)
            if (end < 0) break
            if (start > 0) tokens += HighlightToken(rest.substring(0, start), false)
            tokens += HighlightToken(rest.substring(start + preTag.length, end), true)
            rest = rest.substring(end + postTag.length)
        }
        if (rest.isNotEmpty()) tokens += HighlightToken(rest, false)
        return HighlightedString(input, tokens)
    }
}
