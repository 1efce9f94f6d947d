/*
 * Builds the discover-details presenter whenever Koin invokes this factory with a parameter
 * provider. The presenter's constructor receives the view and then five resolved dependencies:
 * Preferences, RxSchedulers, the restaurants web service, the login web service and DiscoverUtils.
 * Each resolveInstance call pairs a class with an empty-parameter provider and a searchAll
 * function for that same class, so the registry search is passed as a function rather than run up
 * front.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class DiscoverDetailsPresenterFactory(private val context:Context): Function1<ParameterProvider, uk.co.evvilor.app.ui.details.DiscoverDetailsContract.Presenter> {
    // The view comes from the parameters; every other dependency is resolved from Koin.
    override fun invoke(p1: ParameterProvider): uk.co.evvilor.app.ui.details.DiscoverDetailsContract.Presenter {
        // The view is read under the key DISCOVER_DETAILS_VIEW, so the caller must supply a
        // parameter with exactly that name.
        return uk.co.evvilor.app.ui.details.DiscoverDetailsPresenter(p1.get("DISCOVER_DETAILS_VIEW"),
                context.koinContext.resolveInstance(uk.co.evvilor.app.storage.prefs.Preferences::class, uk.co.evvilor.app.di.DetailsEmptyParams3, uk.co.evvilor.app.di.DetailsSearchAll4(
                    context.koinContext, uk.co.evvilor.app.storage.prefs.Preferences::class)), context.koinContext.resolveInstance(uk.co.evvilor.app.util.rx.RxSchedulers::class, uk.co.evvilor.app.di.DetailsEmptyParams7, uk.co.evvilor.app.di.DetailsSearchAll8(
                    context.koinContext, uk.co.evvilor.app.util.rx.RxSchedulers::class)), context.koinContext.resolveInstance(uk.co.evvilor.app.network.DcgWebServiceRestaurants::class, uk.co.evvilor.app.di.DetailsEmptyParams11, uk.co.evvilor.app.di.DetailsSearchAll12(
                    context.koinContext, uk.co.evvilor.app.network.DcgWebServiceRestaurants::class)), context.koinContext.resolveInstance(uk.co.evvilor.app.network.DcgWebServiceLogin::class, uk.co.evvilor.app.di.DetailsEmptyParams15, uk.co.evvilor.app.di.DetailsSearchAll16(
                    context.koinContext, uk.co.evvilor.app.network.DcgWebServiceLogin::class)), context.koinContext.resolveInstance(uk.co.evvilor.app.ui.main.discover.DiscoverUtils::class, uk.co.evvilor.app.di.DetailsEmptyParams19, uk.co.evvilor.app.di.DetailsSearchAll20(
                    context.koinContext, uk.co.evvilor.app.ui.main.discover.DiscoverUtils::class))
        )
    }
}
