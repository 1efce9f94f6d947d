// Stand-in for Algolia InstantSearch Android 3.x (not served here): connections between the parts.
package com.algolia.instantsearch.core.connection

import com.algolia.instantsearch.core.subscription.SubscriptionValue

/** A link that can be made and undone; connect and disconnect act once each. */
abstract class Connection {
    var isConnected = false
        private set

    fun connect() {
        if (!isConnected) { isConnected = true; onConnect() }
    }

    fun disconnect() {
        if (isConnected) { isConnected = false; onDisconnect() }
    }

    protected open fun onConnect() {}
    protected open fun onDisconnect() {}
}

/** Connects what it is given and disconnects it all at once. */
class ConnectionHandler(vararg connections: Connection) {
    private val connections = mutableListOf<Connection>()

    init {
        connections.forEach { this += it }
    }

    operator fun plusAssign(connection: Connection) {
        connection.connect()
        connections += connection
    }

    fun disconnect() {
        connections.forEach { it.disconnect() }
        connections.clear()
    }
}

internal fun connection(on: () -> Unit, off: () -> Unit): Connection = object : Connection() {
    override fun onConnect() = on()
    override fun onDisconnect() = off()
}

/** Subscribes [subscription] to this value (at once with the current value when [past]) while connected. */
internal fun <T> SubscriptionValue<T>.link(past: Boolean = true, subscription: (T) -> Unit) =
    connection({ if (past) subscribePast(subscription) else subscribe(subscription) }, { unsubscribe(subscription) })
