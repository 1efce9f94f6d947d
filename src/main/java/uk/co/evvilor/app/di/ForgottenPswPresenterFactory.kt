/*
 * Builds the forgotten-password presenter from a Koin parameter provider. The view comes from the
 * provider under the key FORGOTTEN_PSW, and the presenter's type fixes what type is read there.
 * Schedulers, web-service login and preferences are each resolved from the Koin context. Each one
 * is resolved by passing its class, an empty-map params object and a beans object that searches
 * the registry for that class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.forgotten.ForgottenPswContract
import uk.co.evvilor.app.ui.forgotten.ForgottenPswPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class ForgottenPswPresenterFactory(private val context: Context) :
        Function1<ParameterProvider, ForgottenPswContract.Presenter> {
    /**
     * Named arguments are evaluated in the order written, so the view is read before any
     * dependency is resolved.
     */
    override fun invoke(p1: ParameterProvider): ForgottenPswContract.Presenter =
            ForgottenPswPresenter(
                    view = p1["FORGOTTEN_PSW"],
                    schedulers = context.koinContext.let {
                        // The same KoinContext is both the resolver and the registry source for
                        // the beans lookup.
                        it.resolveInstance(RxSchedulers::class, ForgottenPswSchedulersParams,
                                ForgottenPswSchedulersBeans(it, RxSchedulers::class))
                    },
                    dcgWebServiceLogin = context.koinContext.let {
                        it.resolveInstance(DcgWebServiceLogin::class, ForgottenPswLoginParams,
                                ForgottenPswLoginBeans(it, DcgWebServiceLogin::class))
                    },
                    preferences = context.koinContext.let {
                        it.resolveInstance(Preferences::class, ForgottenPswPreferencesParams,
                                ForgottenPswPreferencesBeans(it, Preferences::class))
                    }
            )
}
