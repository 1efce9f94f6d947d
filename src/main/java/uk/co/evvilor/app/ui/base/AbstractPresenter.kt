/*
 * Base presenter that holds its view and gathers Rx subscriptions in one CompositeDisposable. The
 * view must be assigned before it is read.
 */
package uk.co.evvilor.app.ui.base

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractPresenter<V : BaseView<out P>, P : BasePresenter<V>> : BasePresenter<V> {

    override lateinit var view: V
    private val disposables = CompositeDisposable()

    fun addDisposable(job: () -> Disposable) {
        disposables.add(job())
    }

    @CallSuper
    override fun stop() {
        // clear() disposes the current subscriptions but leaves the container usable, so later
        // addDisposable calls still work.
        disposables.clear()
    }

    fun stopDisposable() {
        disposables.clear()
    }
}
