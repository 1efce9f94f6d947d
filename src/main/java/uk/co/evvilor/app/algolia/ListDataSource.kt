/*
 * Serves a fixed list of search results to the positional paging source: the whole list on the
 * initial load, and slices on range loads.
 */
package uk.co.evvilor.app.algolia

import androidx.paging.PositionalDataSource
import uk.co.evvilor.app.algolia.model.Result

class ListDataSource<T : Any>(private val items: List<Result>?) : PositionalDataSource<T>() {
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<T>) {
        callback.onResult(items as List<T>, 0, items.size)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) {
        val startPosition = params.startPosition
        // The end is exclusive: start 20 with loadSize 10 returns items 20 to 29.
        val endPosition = params.startPosition + params.loadSize
        val pageList = items?.subList(startPosition, endPosition) as List<T>
        callback.onResult(pageList)
    }
}
