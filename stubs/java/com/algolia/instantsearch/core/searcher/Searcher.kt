// Stand-in for Algolia InstantSearch Android 3.x (not served here): the searchers' common part.
package com.algolia.instantsearch.core.searcher

import com.algolia.instantsearch.core.subscription.SubscriptionValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * searchAsync posts the search to the main thread, where [response] (or [error]) is set; a new
 * searchAsync cancels the one still waiting. Under Robolectric it runs when the main looper idles.
 */
abstract class Searcher<R : Any> {
    val response = SubscriptionValue<R?>(null)
    val error = SubscriptionValue<Throwable?>(null)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    abstract fun setQuery(text: String?)

    abstract suspend fun search(): R

    fun searchAsync(): Job {
        job?.cancel()
        return scope.launch {
            val result = try {
                search()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = e
                return@launch
            }
            response.value = result
        }.also { job = it }
    }

    fun cancel() {
        job?.cancel()
    }
}
