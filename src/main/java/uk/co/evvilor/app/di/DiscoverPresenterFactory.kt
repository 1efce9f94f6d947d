/*
 * Builds a DiscoverPresenter for Koin. The view comes from the call parameters, and every other
 * dependency comes from the Koin context. Each dependency is fetched by its own resolveInstance
 * call. Each call is paired with an empty parameter supplier and with a search object that lists
 * all bean definitions registered for the requested class. The result is then cast to the expected
 * type. The presenters for the restaurant list and the three filters are built inline with their
 * own lookups, so they share only what Koin itself returns.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import uk.co.evvilor.app.network.ConnectionState
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.ui.main.discover.DiscoverContract
import uk.co.evvilor.app.ui.main.discover.DiscoverPresenter
import uk.co.evvilor.app.ui.main.discover.DiscoverUtils
import uk.co.evvilor.app.ui.main.discover.RestaurantsListPresenter
import uk.co.evvilor.app.ui.main.discover.filters.AvailabilityFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.CuisinesFilterPresenter
import uk.co.evvilor.app.ui.main.discover.filters.OtherFilterPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Keeps the DSL context only to reach its koinContext for every lookup below.
 */
class DiscoverPresenterFactory(private val dslContext: Context) : (ParameterProvider) -> DiscoverPresenter {
  override fun invoke(params: ParameterProvider): DiscoverPresenter =
      DiscoverPresenter(
          params.get<DiscoverContract.View>("DISCOVER_VIEW"),
          dslContext.koinContext.resolveInstance(
              RxSchedulers::class,
              DiscoverEmptyMap3,
              DiscoverSearchAll4(dslContext.koinContext, RxSchedulers::class)
          ) as RxSchedulers,
          dslContext.koinContext.resolveInstance(
              DcgWebServiceRestaurants::class,
              DiscoverEmptyMap7,
              DiscoverSearchAll8(dslContext.koinContext, DcgWebServiceRestaurants::class)
          ) as DcgWebServiceRestaurants,
          RestaurantsListPresenter(
              dslContext.koinContext.resolveInstance(
                  Preferences::class,
                  DiscoverEmptyMap11,
                  DiscoverSearchAll12(dslContext.koinContext, Preferences::class)
              ) as Preferences,
              // The discover view also acts as the navigator.
              params.get<Navigator>("DISCOVER_VIEW"),
              dslContext.koinContext.resolveInstance(
                  DiscoverUtils::class,
                  DiscoverEmptyMap15,
                  DiscoverSearchAll16(dslContext.koinContext, DiscoverUtils::class)
              ) as DiscoverUtils
          ),
          AvailabilityFilterPresenter(
              dslContext.koinContext.resolveInstance(
                  android.content.Context::class,
                  DiscoverEmptyMap19,
                  DiscoverSearchAll20(dslContext.koinContext, android.content.Context::class)
              ) as android.content.Context,
              dslContext.koinContext.resolveInstance(
                  Preferences::class,
                  DiscoverEmptyMap23,
                  DiscoverSearchAll24(dslContext.koinContext, Preferences::class)
              ) as Preferences
          ),
          CuisinesFilterPresenter(
              dslContext.koinContext.resolveInstance(
                  android.content.Context::class,
                  DiscoverEmptyMap27,
                  DiscoverSearchAll28(dslContext.koinContext, android.content.Context::class)
              ) as android.content.Context,
              dslContext.koinContext.resolveInstance(
                  Preferences::class,
                  DiscoverEmptyMap31,
                  DiscoverSearchAll32(dslContext.koinContext, Preferences::class)
              ) as Preferences
          ),
          OtherFilterPresenter(
              dslContext.koinContext.resolveInstance(
                  android.content.Context::class,
                  DiscoverEmptyMap35,
                  DiscoverSearchAll36(dslContext.koinContext, android.content.Context::class)
              ) as android.content.Context,
              dslContext.koinContext.resolveInstance(
                  Preferences::class,
                  DiscoverEmptyMap39,
                  DiscoverSearchAll40(dslContext.koinContext, Preferences::class)
              ) as Preferences
          ),
          dslContext.koinContext.resolveInstance(
              RestaurantsCache::class,
              DiscoverEmptyMap43,
              DiscoverSearchAll44(dslContext.koinContext, RestaurantsCache::class)
          ) as RestaurantsCache,
          dslContext.koinContext.resolveInstance(
              Preferences::class,
              DiscoverEmptyMap47,
              DiscoverSearchAll48(dslContext.koinContext, Preferences::class)
          ) as Preferences,
          dslContext.koinContext.resolveInstance(
              ConnectionState::class,
              DiscoverEmptyMap51,
              DiscoverSearchAll52(dslContext.koinContext, ConnectionState::class)
          ) as ConnectionState
      )
}
