/*
 * Runs each command later on the main thread by posting it to a main-looper Handler, never inline
 * on the caller's thread.
 */
package uk.co.evvilor.app.algolia

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class UiThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
