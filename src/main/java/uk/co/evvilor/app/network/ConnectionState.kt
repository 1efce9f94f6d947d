package uk.co.evvilor.app.network

import android.content.Context
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity

/**
 * Whether the device has a connected network right now (read anew on each access), as the discover
 * list asks before it goes to the restaurant service or falls back to the cache.
 */
class ConnectionState(private val context: Context) {
    val isNetworkAvailable: Boolean
        get() = Connectivity.create(context).available()
}
