/*
 * Builds the notification presenter from two inputs. The view comes from the caller's parameters
 * under the key NOTIFICATION_VIEW. The Preferences instance is resolved from the Koin context.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.notification.NotificationContract
import uk.co.evvilor.app.ui.main.notification.NotificationPresenter

internal class NotificationPresenterFactory(private val context: Context) : (ParameterProvider) -> NotificationContract.Presenter {

  override fun invoke(params: ParameterProvider): NotificationContract.Presenter {
    // The caller must supply the view under exactly this key, or no view is found for the
    // presenter.
    val param0 = params.get<uk.co.evvilor.app.ui.main.notification.NotificationContract.View>("NOTIFICATION_VIEW")
    // The search covers every registered Preferences definition, not one chosen by name, and is
    // passed with empty parameters.
    val search0 = SearchAllBeans(context.koinContext, Preferences::class)
    // The cast narrows the resolved instance to Preferences, which becomes the presenter's second
    // constructor argument.
    val param1 = context.koinContext.resolveInstance(Preferences::class, NotificationEmptyParameters, search0) as uk.co.evvilor.app.storage.prefs.Preferences
    return NotificationPresenter(param0, param1)
  }
}
