/*
 * Lets callers receive the three schedulers through one type, which AppSchedulers implements.
 */
package uk.co.evvilor.app.util.rx

import io.reactivex.Scheduler

interface RxSchedulers {

    val computation: Scheduler

    val io: Scheduler

    val mainThread: Scheduler

}
