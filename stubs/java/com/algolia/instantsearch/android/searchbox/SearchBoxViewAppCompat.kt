// Stand-in for Algolia InstantSearch Android 3.x (not served here): an appcompat SearchView as search box.
package com.algolia.instantsearch.android.searchbox

import androidx.appcompat.widget.SearchView
import com.algolia.instantsearch.core.searchbox.SearchBoxView

class SearchBoxViewAppCompat(val searchView: SearchView) : SearchBoxView {
    override var onQueryChanged: ((String?) -> Unit)? = null
    override var onQuerySubmitted: ((String?) -> Unit)? = null

    init {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                onQuerySubmitted?.invoke(query)
                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                onQueryChanged?.invoke(query)
                return false
            }
        })
    }

    override fun setText(text: String?, submitQuery: Boolean) = searchView.setQuery(text, submitQuery)
}
