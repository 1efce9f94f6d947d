// Stand-in for Algolia InstantSearch Android 3.x (not served here): a number kept within a range.
package com.algolia.instantsearch.core.number

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.connection
import com.algolia.instantsearch.core.number.range.Range
import com.algolia.instantsearch.core.subscription.SubscriptionValue

class NumberViewModel<T>(number: T? = null, val range: Range<T>? = null) where T : Number, T : Comparable<T> {
    val number = SubscriptionValue(number)

    fun coerce(value: T?): T? = value?.let { v -> range?.let { v.coerceIn(it.min, it.max) } ?: v }
}

/** Given a function of the current number, sets the number to its result. */
typealias Computation<T> = ((T?) -> T?) -> Unit

fun <T> Computation<T>.just(value: T?) = this { value }

interface NumberView<T> {
    fun setText(text: String)
    fun setComputation(computation: Computation<T>)
}

fun <T> NumberViewModel<T>.connectView(view: NumberView<T>): Connection where T : Number, T : Comparable<T> {
    val show: (T?) -> Unit = { view.setText(it?.toString() ?: "") }
    return connection(
        { view.setComputation { f -> number.value = coerce(f(number.value)) }; number.subscribePast(show) },
        { number.unsubscribe(show) }
    )
}
