/*
 * Builds a main-account presenter from a view passed in at call time and a Preferences instance
 * resolved from the Koin context.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.mainaccount.MainAccountContract
import uk.co.evvilor.app.ui.main.mainaccount.MainAccountPresenter

internal class MainAccountPresenterFactory(private val context: Context) : Function1<ParameterProvider, MainAccountContract.Presenter> {
    /**
     * The view is read from the call's parameters under the key MAIN_ACCOUNT_VIEW, and Preferences
     * is resolved with an empty parameter map against all Preferences definitions in the registry;
     * the constructor runs on each call.
     */
    override fun invoke(params: ParameterProvider): MainAccountContract.Presenter =
            MainAccountPresenter(
                    params.get("MAIN_ACCOUNT_VIEW"),
                    context.koinContext.resolveInstance(Preferences::class,
                            { emptyMap<String, Any>() },
                            { context.koinContext.beanRegistry.searchAll(Preferences::class) }
                    )
            )
}
