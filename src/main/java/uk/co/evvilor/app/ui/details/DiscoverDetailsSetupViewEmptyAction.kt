/*
 * A do-nothing callback for any place that needs a `() -> Unit`.
 */
package uk.co.evvilor.app.ui.details

internal object DiscoverDetailsSetupViewEmptyAction : Function0<Unit> {
    override fun invoke() {
    }
}
