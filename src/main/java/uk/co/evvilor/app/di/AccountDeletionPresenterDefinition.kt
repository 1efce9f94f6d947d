/*
 * Builds an account deletion presenter whenever Koin asks for one. It takes the view from the
 * call's parameters and resolves preferences, schedulers and the delete-account service from the
 * Koin context. Each dependency is resolved with an empty parameter map and a deferred lookup over
 * every bean definition registered for that class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgDeleteAccountService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionContract
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Keeps the DSL context so that resolution runs against its Koin context at each invoke, not at
 * construction.
 */
class AccountDeletionPresenterDefinition(
        private val context: Context
) : (ParameterProvider) -> AccountDeletionContract.Presenter {

    override fun invoke(params: ParameterProvider): AccountDeletionContract.Presenter {
        // The caller must pass the view under the DELETION_VIEW key.
        val view = params.get<AccountDeletionContract.View>("DELETION_VIEW")
        // Arguments follow the constructor order: view, preferences, schedulers, service. Each
        // `as` cast throws ClassCastException if the resolved instance is not the requested type.
        return AccountDeletionPresenter(
                view,
                context.koinContext.resolveInstance(
                        Preferences::class,
                        AccountDeletionEmptyParams3,
                        AccountDeletionSearchAll4(
                                context.koinContext,
                                Preferences::class
                        )
                ) as Preferences,
                context.koinContext.resolveInstance(
                        RxSchedulers::class,
                        AccountDeletionEmptyParams7,
                        AccountDeletionSearchAll8(
                                context.koinContext,
                                RxSchedulers::class
                        )
                ) as RxSchedulers,
                context.koinContext.resolveInstance(
                        DcgDeleteAccountService::class,
                        AccountDeletionEmptyParams11,
                        AccountDeletionSearchAll12(
                                context.koinContext,
                                DcgDeleteAccountService::class
                        )
                ) as DcgDeleteAccountService
        )
    }
}
