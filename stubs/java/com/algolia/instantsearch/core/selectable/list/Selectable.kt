// Stand-in for Algolia InstantSearch Android 3.x (not served here): an item with its selected state.
package com.algolia.instantsearch.core.selectable.list

typealias SelectableItem<T> = Pair<T, Boolean>

/** Multiple: a tap toggles the value, others stay selected. */
enum class SelectionMode { Multiple }
