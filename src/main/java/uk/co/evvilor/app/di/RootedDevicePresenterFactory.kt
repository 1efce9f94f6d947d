/*
 * Creates the rooted-device presenter from the view supplied under ROOTED_DEVICE_VIEW and a
 * Preferences instance resolved through Koin. It builds the presenter in the same two steps as the
 * notification factory.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.rooteddevice.RootedDeviceContract
import uk.co.evvilor.app.ui.rooteddevice.RootedDevicePresenter

internal class RootedDevicePresenterFactory(private val context: Context) : (ParameterProvider) -> RootedDeviceContract.Presenter {

  override fun invoke(params: ParameterProvider): RootedDeviceContract.Presenter {
    // The view must be supplied under exactly this key.
    val param0 = params.get<uk.co.evvilor.app.ui.rooteddevice.RootedDeviceContract.View>("ROOTED_DEVICE_VIEW")
    // The lookup considers all Preferences definitions rather than a named one.
    val search0 = SearchAllBeans(context.koinContext, Preferences::class)
    val param1 = context.koinContext.resolveInstance(Preferences::class, RootedDeviceEmptyParameters, search0) as uk.co.evvilor.app.storage.prefs.Preferences
    return RootedDevicePresenter(param0, param1)
  }
}
