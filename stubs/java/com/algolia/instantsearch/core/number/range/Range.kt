// Stand-in for Algolia InstantSearch Android 3.x (not served here): bounds of a number.
package com.algolia.instantsearch.core.number.range

data class Range<T : Comparable<T>>(val min: T, val max: T)
