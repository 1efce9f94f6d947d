/*
 * Creates a LoginPresenter for Koin from a view passed at call time, plus schedulers, the login
 * service, the event service and preferences resolved from the Koin context.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.login.LoginContract
import uk.co.evvilor.app.ui.login.LoginPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class LoginPresenterProvider(private val context: Context) : (ParameterProvider) -> LoginContract.Presenter {
    /**
     * The caller must supply the view under the key LOGIN_VIEW, and each resolve call's T is
     * inferred from the constructor parameter it fills.
     */
    override fun invoke(params: ParameterProvider): LoginContract.Presenter = LoginPresenter(params.get("LOGIN_VIEW"), resolve(RxSchedulers::class, EmptyParamsB), resolve(DcgWebServiceLogin::class, EmptyParamsC), resolve(DcgEventService::class, EmptyParamsD), resolve(Preferences::class, EmptyParamsE))

    // Resolves the unnamed bean of the given class, searching all definitions for it
    private fun <T> resolve(kClass: KClass<*>, parameters: () -> Map<String, Any>): T {
        val koinContext = context.koinContext
        // The SearchAll lookup is handed over as a function, so resolveInstance decides when to
        // query the registry.
        return koinContext.resolveInstance(kClass, parameters, SearchAll(koinContext, kClass))
    }
}
