/*
 * View side exposing its presenter; out P lets a view with a narrower presenter type stand in for
 * a wider one.
 */
package uk.co.evvilor.app.ui.base

interface BaseView<out P : BasePresenter<*>> {

    val presenter: P
}
