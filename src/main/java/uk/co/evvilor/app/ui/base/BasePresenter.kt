/*
 * Presenter lifecycle contract: a settable view plus start and stop hooks.
 */
package uk.co.evvilor.app.ui.base

interface BasePresenter<V> {

    var view: V

    fun start()

    fun stop()
}
