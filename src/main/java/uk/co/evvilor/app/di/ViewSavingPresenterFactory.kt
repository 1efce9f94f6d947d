/*
 * Builds a view-saving presenter from a view supplied per call and five dependencies resolved from
 * the Koin context. Each dependency is resolved by passing a type, a parameter supplier and a
 * supplier of candidate bean definitions. Kotlin evaluates the constructor arguments left to
 * right, so the schedulers are resolved first and the restaurants service last.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import uk.co.evvilor.app.network.ConnectionState
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingContract
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class ViewSavingPresenterFactory(private val context: Context) : Function1<ParameterProvider, ViewSavingContract.Presenter> {
    override fun invoke(params: ParameterProvider): ViewSavingContract.Presenter =
            ViewSavingPresenter(
                    params.get("VIEW_SAVING"),
                    context.koinContext.resolveInstance(RxSchedulers::class,
                            ViewSavingSchedulersEmptyParams(),
                            ViewSavingSchedulersAll(context.koinContext, RxSchedulers::class)
                    ),
                    context.koinContext.resolveInstance(DcgWebServiceLogin::class,
                            { emptyMap<String, Any>() },
                            { context.koinContext.beanRegistry.searchAll(DcgWebServiceLogin::class) }
                    ),
                    context.koinContext.resolveInstance(Preferences::class,
                            ViewSavingPreferencesEmptyParams(),
                            ViewSavingPreferencesAll(context.koinContext, Preferences::class)
                    ),
                    context.koinContext.resolveInstance(ConnectionState::class,
                            ViewSavingStateEmptyParams(),
                            ViewSavingStateAll(context.koinContext, ConnectionState::class)
                    ),
                    context.koinContext.resolveInstance(DcgWebServiceRestaurants::class,
                            ViewSavingRestaurantsEmptyParams(),
                            ViewSavingRestaurantsAll(context.koinContext, DcgWebServiceRestaurants::class)
                    )
            )
}
