/*
 * Creates a SignUpPresenter from a view supplied by the caller and four services looked up in
 * Koin: schedulers, web-service login, event service and preferences.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.signup.SignUpContract
import uk.co.evvilor.app.ui.signup.SignUpPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

// Builds the sign-up presenter, resolving its dependencies from the Koin context.
class SignUpPresenterFactory(
  private val context: Context
) : Function1<ParameterProvider, SignUpContract.Presenter> {

  /**
   * The view is read from the caller's ParameterProvider under the key SIGN_UP_VIEW, and each call
   * builds a new presenter.
   */
  override operator fun invoke(params: ParameterProvider): SignUpContract.Presenter {
    // The arguments must stay in the order of SignUpPresenter's constructor, and each
    // resolveInstance call receives the class, a parameter supplier and a definition-search
    // function built from the same Koin context and class.
    return SignUpPresenter(
      params["SIGN_UP_VIEW"],
      context.koinContext.resolveInstance<RxSchedulers>(RxSchedulers::class, EmptyParamProviderFactory, AllBeanDefsFactory4(
        context.koinContext,
        RxSchedulers::class
      )),
      context.koinContext.resolveInstance<DcgWebServiceLogin>(DcgWebServiceLogin::class, EmptyParamProviderFactory1, AllBeanDefsFactory8(
        context.koinContext,
        DcgWebServiceLogin::class
      )),
      context.koinContext.resolveInstance<DcgEventService>(DcgEventService::class, EmptyParamProviderFactory2, AllBeanDefsFactory12(
        context.koinContext,
        DcgEventService::class
      )),
      context.koinContext.resolveInstance<Preferences>(Preferences::class, EmptyParamProviderFactory3, AllBeanDefsFactory16(
        context.koinContext,
        Preferences::class
      ))
    )
  }
}
