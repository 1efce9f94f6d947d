/*
 * Builds the add-card presenter from a Koin parameter provider. The view comes from the caller's
 * parameters under the key "ADD_CARD_VIEW". The schedulers, login web service and preferences are
 * resolved from the Koin context that the factory holds.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.addcard.AddCardContract
import uk.co.evvilor.app.ui.addcard.AddCardPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

class AddCardPresenterFactory(private val context: Context) : Function1<ParameterProvider, AddCardContract.Presenter> {
    /**
     * A new presenter is created on each invoke. Each resolveInstance call pairs a type with a
     * parameter supplier and a lookup object built from the context and that type.
     */
    override fun invoke(it: ParameterProvider): AddCardContract.Presenter = AddCardPresenter(
            it["ADD_CARD_VIEW"],
            context.koinContext.resolveInstance(RxSchedulers::class, AppModulePresenterModule1_14Get3, AppModulePresenterModule1_14Get4(context.koinContext, RxSchedulers::class)),
            context.koinContext.resolveInstance(DcgWebServiceLogin::class, AppModulePresenterModule1_14Get7, AppModulePresenterModule1_14Get8(context.koinContext, DcgWebServiceLogin::class)),
            context.koinContext.resolveInstance(Preferences::class, AppModulePresenterModule1_14Get11, AppModulePresenterModule1_14Get12(context.koinContext, Preferences::class))
    )
}
