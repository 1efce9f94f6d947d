/*
 * Builds a LoginSignupPresenter for Koin: the view comes from the parameters supplied at lookup,
 * while Preferences, RxSchedulers and DcgEventService are resolved from the Koin context held by
 * the definition.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.loginsignup.LoginSignupContract
import uk.co.evvilor.app.ui.loginsignup.LoginSignupPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class LoginSignupPresenterDefinition(
        val context: Context): Function1<ParameterProvider, LoginSignupContract.Presenter> {
  /**
   * Each call constructs a new presenter, and callers must pass the view under this exact key.
   */
  override operator fun invoke(params: ParameterProvider): LoginSignupContract.Presenter =
      LoginSignupPresenter(
          params.get("LOGIN_SIGNUP_VIEW"),
          context.koinContext.get<Preferences>(),
          context.koinContext.get<RxSchedulers>(),
          context.koinContext.get<DcgEventService>())
}
