/*
 * Presenter that holds Preferences but never reads them. On start it only asks the view to
 * navigate to ROOTED_DEVICE_VIEW, a name the activity's navigateTo ignores.
 */
package uk.co.evvilor.app.ui.rooteddevice

import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter

class RootedDevicePresenter (
    override var view: RootedDeviceContract.View,
    val preferences: Preferences
) : AbstractPresenter<RootedDeviceContract.View, RootedDeviceContract.Presenter>(),
    RootedDeviceContract.Presenter {
    override fun start() {
        view.navigateTo("ROOTED_DEVICE_VIEW")
    }
}
