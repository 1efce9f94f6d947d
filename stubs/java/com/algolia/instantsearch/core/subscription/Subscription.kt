// Stand-in for Algolia InstantSearch Android 3.x (not served here): observable values and events.
package com.algolia.instantsearch.core.subscription

/** A value whose every assignment, equal or not, is passed to the subscribers in subscription order. */
class SubscriptionValue<T>(initialValue: T) {
    private val subscriptions = linkedSetOf<(T) -> Unit>()

    var value: T = initialValue
        set(value) {
            field = value
            subscriptions.toList().forEach { it(value) }
        }

    fun subscribe(subscription: (T) -> Unit) {
        subscriptions += subscription
    }

    /** Subscribes and is called at once with the current value. */
    fun subscribePast(subscription: (T) -> Unit) {
        subscribe(subscription)
        subscription(value)
    }

    fun unsubscribe(subscription: (T) -> Unit) {
        subscriptions -= subscription
    }
}

class SubscriptionEvent<T> {
    private val subscriptions = linkedSetOf<(T) -> Unit>()

    fun send(event: T) = subscriptions.toList().forEach { it(event) }

    fun subscribe(subscription: (T) -> Unit) {
        subscriptions += subscription
    }

    fun unsubscribe(subscription: (T) -> Unit) {
        subscriptions -= subscription
    }
}
