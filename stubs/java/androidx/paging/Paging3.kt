// Stand-in for AndroidX Paging 3 (not served here; paging 2.1.2 is): the members the app's adapters
// call. A PagingData keeps its loaded pages, so every adapter and observer given it shares them.
package androidx.paging

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** Placeholders are never shown here. */
class PagingConfig(
    val pageSize: Int,
    val prefetchDistance: Int = pageSize,
    val enablePlaceholders: Boolean = true,
    val initialLoadSize: Int = pageSize * 3
)

class TransformablePage<T : Any>(val data: List<T>)

sealed class PageEvent<T : Any> {
    class Insert<T : Any>(val pages: List<TransformablePage<T>>) : PageEvent<T>()
}

/** Pages loaded by [load] (offset, size) -> (items, whether more follow). */
class PagingData<T : Any> internal constructor(
    internal val config: PagingConfig,
    private val load: suspend (Int, Int) -> Pair<List<T>, Boolean>
) {
    private val pages = mutableListOf<TransformablePage<T>>()
    private val flow: Flow<PageEvent<T>> = flow { emit(PageEvent.Insert(pages.toList())) }
    internal var hasMore = true
        private set
    internal var loading = false
    internal val items get() = pages.flatMap { it.data }

    internal suspend fun loadNext() {
        try {
            val (data, more) = load(items.size, if (pages.isEmpty()) config.initialLoadSize else config.pageSize)
            pages += TransformablePage(data)
            hasMore = more
        } catch (e: Exception) {
            Log.e("PagingData", "Page load failed", e)
            hasMore = false
        } finally {
            loading = false
        }
    }
}

/** The PagingData already keeps its pages for every observer. */
@Suppress("UNUSED_PARAMETER")
fun <T : Any> LiveData<PagingData<T>>.cachedIn(scope: CoroutineScope): LiveData<PagingData<T>> = this

/**
 * Shows the pages of the PagingData last submitted; the first page loads on submit, the next one
 * when an item within prefetchDistance of the end is read. Loads run on the main thread, posted,
 * and none once the lifecycle given with the data is destroyed.
 */
abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(private val diffCallback: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<VH>() {
    private var data: PagingData<T>? = null
    private var items: List<T> = emptyList()
    private var lifecycle: Lifecycle? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun submitData(lifecycle: Lifecycle, pagingData: PagingData<T>) {
        data = pagingData
        this.lifecycle = lifecycle
        show(pagingData.items)
        if (items.isEmpty()) load(pagingData)
    }

    protected fun getItem(position: Int): T? {
        data?.let { if (position >= items.size - it.config.prefetchDistance) load(it) }
        return items.getOrNull(position)
    }

    override fun getItemCount() = items.size

    private fun load(pagingData: PagingData<T>) {
        if (!pagingData.hasMore || pagingData.loading || lifecycle?.currentState == Lifecycle.State.DESTROYED) return
        pagingData.loading = true
        scope.launch {
            pagingData.loadNext()
            if (pagingData === data) show(pagingData.items)
        }
    }

    private fun show(new: List<T>) {
        val old = items
        items = new
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(o: Int, n: Int) = diffCallback.areItemsTheSame(old[o], new[n])
            override fun areContentsTheSame(o: Int, n: Int) = diffCallback.areContentsTheSame(old[o], new[n])
        }).dispatchUpdatesTo(this)
    }
}
