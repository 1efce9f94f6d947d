/*
 * Koin definition function that creates a WelcomePresenter from a caller-supplied view and
 * Preferences resolved from the held Koin context.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.welcome.WelcomeContract
import uk.co.evvilor.app.ui.welcome.WelcomePresenter

internal class WelcomePresenterDefinition(
        val context: Context): Function1<ParameterProvider, WelcomeContract.Presenter> {
  /**
   * Constructs a new presenter on every call, reading the view under the key callers must use.
   */
  override operator fun invoke(params: ParameterProvider): WelcomeContract.Presenter =
      WelcomePresenter(
          params.get("WELCOME_VIEW"),
          context.koinContext.get<Preferences>())
}
