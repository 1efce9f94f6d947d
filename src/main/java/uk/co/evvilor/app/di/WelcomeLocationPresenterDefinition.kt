/*
 * Builds a WelcomeLocationPresenter from a view passed in as a lookup parameter and Preferences
 * resolved from the held Koin context.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.welcome.WelcomeLocationContract
import uk.co.evvilor.app.ui.welcome.WelcomeLocationPresenter

internal class WelcomeLocationPresenterDefinition(
        val context: Context): Function1<ParameterProvider, WelcomeLocationContract.Presenter> {
  /**
   * Returns a new presenter on every call, and callers must supply the view under this exact key.
   */
  override operator fun invoke(params: ParameterProvider): WelcomeLocationContract.Presenter =
      WelcomeLocationPresenter(
          params.get("WELCOME_LOCATION_VIEW"),
          context.koinContext.get<Preferences>())
}
