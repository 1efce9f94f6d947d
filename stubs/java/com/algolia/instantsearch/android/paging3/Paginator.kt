// Stand-in for Algolia InstantSearch Android 3.x (not served here): the hits searcher's results as Paging 3 data.
package com.algolia.instantsearch.android.paging3

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.search.model.response.ResponseSearch

/**
 * Each PagingData loads pages of the searcher's current query (and filter state) as they are shown:
 * first pagingConfig.initialLoadSize hits, then pageSize more at a time. invalidate() starts anew.
 */
class Paginator<T : Any>(
    val searcher: HitsSearcher,
    val pagingConfig: PagingConfig = PagingConfig(pageSize = 10),
    private val transformer: (ResponseSearch.Hit) -> T
) {
    internal val data = MutableLiveData(newData())

    fun invalidate() {
        val next = newData()
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = next else data.postValue(next)
    }

    private fun newData() = PagingData<T>(pagingConfig) { offset, size ->
        val response = searcher.searchWith { page = offset / size; hitsPerPage = size }
        response.hits.map(transformer) to (offset + response.hits.size < response.nbHits)
    }
}

val <T : Any> Paginator<T>.liveData: LiveData<PagingData<T>> get() = data
