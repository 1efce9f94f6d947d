/*
 * Supplies the production RxJava schedulers: the shared computation and I/O pools and the Android
 * main thread, each fetched by its getter on every read.
 */
package uk.co.evvilor.app.util.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulers : RxSchedulers {
    override val computation: Scheduler
        get() = Schedulers.computation()
    override val io: Scheduler
        get() = Schedulers.io()
    override val mainThread: Scheduler
        get() = AndroidSchedulers.mainThread()
}
