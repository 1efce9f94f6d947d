/*
 * Creates a UseCardPresenter from a view supplied by the caller, along with Preferences and
 * RxSchedulers looked up in Koin.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.usecard.UseCardContract
import uk.co.evvilor.app.ui.usecard.UseCardPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

// Builds the use-card presenter, resolving its dependencies from the Koin context.
class UseCardPresenterFactory(
  private val context: Context
) : Function1<ParameterProvider, UseCardContract.Presenter> {

  /**
   * The view is read from params under the key USE_CARD_VIEW, and each call builds a new
   * presenter.
   */
  override operator fun invoke(params: ParameterProvider): UseCardContract.Presenter {
    // Each service is resolved with an empty parameter map and a search over all definitions for
    // its class, and the arguments must stay in the order of UseCardPresenter's constructor.
    return UseCardPresenter(
      params["USE_CARD_VIEW"],
      context.koinContext.resolveInstance<Preferences>(Preferences::class, UseCardEmptyParams3, UseCardAllBeans4(
        context.koinContext,
        Preferences::class
      )),
      context.koinContext.resolveInstance<RxSchedulers>(RxSchedulers::class, UseCardEmptyParams7, UseCardAllBeans8(
        context.koinContext,
        RxSchedulers::class
      ))
    )
  }
}
