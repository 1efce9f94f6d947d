/*
 * Extension functions that move an Rx chain's upstream work onto a background scheduler and
 * deliver results on the main thread, using schedulers taken from an RxSchedulers. The
 * computational variants subscribe on the computation pool, and the UI variants subscribe on the
 * I/O pool. Two top-level wrappers expose the UI variants as plain functions.
 */
package uk.co.evvilor.app.util.rx

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

fun <T> Observable<T>.applyComputationalSchedulers(schedulers: RxSchedulers): Observable<T> =
    subscribeOn(schedulers.computation)
        .observeOn(schedulers.mainThread)


/**
 * Completable has only this I/O form, with no computational variant.
 */
fun Completable.applyUiSchedulers(schedulers: RxSchedulers): Completable =
    subscribeOn(schedulers.io)
        .observeOn(schedulers.mainThread)

fun <T> Single<T>.applyComputationalSchedulers(schedulers: RxSchedulers): Single<T> =
    subscribeOn(schedulers.computation)
        .observeOn(schedulers.mainThread)

fun <T> Observable<T>.applyUiSchedulers(schedulers: RxSchedulers): Observable<T> =
    subscribeOn(schedulers.io)
        .observeOn(schedulers.mainThread)


fun <T> Single<T>.applyUiSchedulers(schedulers: RxSchedulers): Single<T> =
    subscribeOn(schedulers.io)
        .observeOn(schedulers.mainThread)

/** The same schedulers in the call form that compose { applyUiSchedulers(it, schedulers) } uses. */
@JvmName("applyUiSchedulersTo")
fun <T> applyUiSchedulers(upstream: Observable<T>, schedulers: RxSchedulers): Observable<T> = upstream.applyUiSchedulers(schedulers)

@JvmName("applyUiSchedulersTo")
fun <T> applyUiSchedulers(upstream: Single<T>, schedulers: RxSchedulers): Single<T> = upstream.applyUiSchedulers(schedulers)
