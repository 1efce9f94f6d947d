/*
 * Builds an AccountPresenter whenever Koin resolves one with parameters: the caller supplies the
 * view under "ACCOUNT_VIEW", and the schedulers, login service, preferences and restaurants cache
 * are looked up in the Koin context held since construction.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.account.AccountContract
import uk.co.evvilor.app.ui.main.account.AccountPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class AccountPresenterFactory(private val context: Context) :
    (ParameterProvider) -> AccountContract.Presenter {

    override fun invoke(params: ParameterProvider): AccountContract.Presenter {
        // The key must match the one the caller passes; a value that is not an
        // AccountContract.View fails this cast with ClassCastException.
        val view = params.get("ACCOUNT_VIEW") as AccountContract.View

        return AccountPresenter(
            view,
            context.koinContext.get<RxSchedulers>(),
            context.koinContext.get<DcgWebServiceLogin>(),
            context.koinContext.get<Preferences>(),
            context.koinContext.get<RestaurantsCache>()
        )
    }
}
