/*
 * Pairs a view that is also a Navigator with a presenter typed to that view, for the rooted-device
 * screen.
 */
package uk.co.evvilor.app.ui.rooteddevice

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface RootedDeviceContract {
    interface View : BaseView<Presenter>, Navigator

    interface Presenter : BasePresenter<View>
}
