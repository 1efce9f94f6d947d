/*
 * Builds a SearchPresenter from a caller-supplied parameter provider plus dependencies pulled from
 * the Koin context. Invoke reads the view from params under "SEARCH_VIEW" and resolves
 * Preferences, RxSchedulers, DcgWebServiceRestaurants and RestaurantsCache through
 * koinContext.resolveInstance. It also constructs three filter presenters, each given its own
 * separately resolved android Context and Preferences. Kotlin evaluates constructor arguments left
 * to right, so the resolutions run in the order they are listed.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.ui.search.SearchContract

/**
 * Holds only the DSL Context and reads its koinContext on each invoke, so every call re-runs all
 * resolutions and returns a new SearchPresenter.
 */
internal class SearchPresenterFactory(private val context: Context) : (ParameterProvider) -> SearchContract.Presenter {

   /**
    * The object stored under "SEARCH_VIEW" is cast both to SearchContract.View and to Navigator,
    * so it must implement both types or a ClassCastException is thrown. Each resolveInstance call
    * passes the wanted class, a PresenterNoParams object and a PresenterAllBeans lookup built over
    * the same koinContext for that class. Its untyped result is cast with as, which throws if the
    * registry yields another type.
    */
   override fun invoke(params: ParameterProvider): SearchContract.Presenter = uk.co.evvilor.app.ui.search.SearchPresenter(
           params.get("SEARCH_VIEW") as SearchContract.View,
           context.koinContext.resolveInstance(uk.co.evvilor.app.storage.prefs.Preferences::class, uk.co.evvilor.app.di.PresenterNoParams3, uk.co.evvilor.app.di.PresenterAllBeans4(context.koinContext, uk.co.evvilor.app.storage.prefs.Preferences::class)) as uk.co.evvilor.app.storage.prefs.Preferences,
           params.get("SEARCH_VIEW") as uk.co.evvilor.app.ui.main.Navigator,
           context.koinContext.resolveInstance(uk.co.evvilor.app.util.rx.RxSchedulers::class, uk.co.evvilor.app.di.PresenterNoParams7, uk.co.evvilor.app.di.PresenterAllBeans8(context.koinContext, uk.co.evvilor.app.util.rx.RxSchedulers::class)) as uk.co.evvilor.app.util.rx.RxSchedulers,
           context.koinContext.resolveInstance(uk.co.evvilor.app.network.DcgWebServiceRestaurants::class, uk.co.evvilor.app.di.PresenterNoParams11, uk.co.evvilor.app.di.PresenterAllBeans12(context.koinContext, uk.co.evvilor.app.network.DcgWebServiceRestaurants::class)) as uk.co.evvilor.app.network.DcgWebServiceRestaurants,
           uk.co.evvilor.app.ui.main.discover.filters.AvailabilityFilterPresenter(
                   context.koinContext.resolveInstance(android.content.Context::class, uk.co.evvilor.app.di.PresenterNoParams15, uk.co.evvilor.app.di.PresenterAllBeans16(context.koinContext, android.content.Context::class)) as android.content.Context,
                   context.koinContext.resolveInstance(uk.co.evvilor.app.storage.prefs.Preferences::class, uk.co.evvilor.app.di.PresenterNoParams19, uk.co.evvilor.app.di.PresenterAllBeans20(context.koinContext, uk.co.evvilor.app.storage.prefs.Preferences::class)) as uk.co.evvilor.app.storage.prefs.Preferences
           ),
           uk.co.evvilor.app.ui.main.discover.filters.CuisinesFilterPresenter(
                   context.koinContext.resolveInstance(android.content.Context::class, uk.co.evvilor.app.di.PresenterNoParams23, uk.co.evvilor.app.di.PresenterAllBeans24(context.koinContext, android.content.Context::class)) as android.content.Context,
                   context.koinContext.resolveInstance(uk.co.evvilor.app.storage.prefs.Preferences::class, uk.co.evvilor.app.di.PresenterNoParams27, uk.co.evvilor.app.di.PresenterAllBeans28(context.koinContext, uk.co.evvilor.app.storage.prefs.Preferences::class)) as uk.co.evvilor.app.storage.prefs.Preferences
           ),
           uk.co.evvilor.app.ui.main.discover.filters.OtherFilterPresenter(
                   context.koinContext.resolveInstance(android.content.Context::class, uk.co.evvilor.app.di.PresenterNoParams31, uk.co.evvilor.app.di.PresenterAllBeans32(context.koinContext, android.content.Context::class)) as android.content.Context,
                   context.koinContext.resolveInstance(uk.co.evvilor.app.storage.prefs.Preferences::class, uk.co.evvilor.app.di.PresenterNoParams35, uk.co.evvilor.app.di.PresenterAllBeans36(context.koinContext, uk.co.evvilor.app.storage.prefs.Preferences::class)) as uk.co.evvilor.app.storage.prefs.Preferences
           ),
           context.koinContext.resolveInstance(uk.co.evvilor.app.storage.RestaurantsCache::class, uk.co.evvilor.app.di.PresenterNoParams39, uk.co.evvilor.app.di.PresenterAllBeans40(context.koinContext, uk.co.evvilor.app.storage.RestaurantsCache::class)) as uk.co.evvilor.app.storage.RestaurantsCache
   )
}
