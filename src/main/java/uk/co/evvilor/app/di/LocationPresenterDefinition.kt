/*
 * Builds a location presenter whenever Koin asks for one. It takes the view from the call's
 * parameters, then resolves preferences, schedulers and the location service from the Koin
 * context. Each dependency is resolved with an empty parameter map and a deferred search over
 * every bean definition registered for its class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgLocationService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.location.LocationContract
import uk.co.evvilor.app.ui.main.location.LocationPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Keeps the DSL context so that each invoke resolves against its current Koin context.
 */
class LocationPresenterDefinition(private val context: Context) :
        (ParameterProvider) -> LocationContract.Presenter {

    override fun invoke(params: ParameterProvider): LocationContract.Presenter {
        // The caller must pass the view under the LOCATION_VIEW key.
        val view = params.get<LocationContract.View>("LOCATION_VIEW")
        // Arguments follow the constructor order: view, preferences, schedulers, service. Each
        // `as` cast throws ClassCastException if resolution yields another type.
        return LocationPresenter(
                view,
                context.koinContext.resolveInstance(
                        Preferences::class,
                        LocationEmptyParams3,
                        LocationSearchAll4(
                                context.koinContext,
                                Preferences::class
                        )
                ) as Preferences,
                context.koinContext.resolveInstance(
                        RxSchedulers::class,
                        LocationEmptyParams7,
                        LocationSearchAll8(
                                context.koinContext,
                                RxSchedulers::class
                        )
                ) as RxSchedulers,
                context.koinContext.resolveInstance(
                        DcgLocationService::class,
                        LocationEmptyParams11,
                        LocationSearchAll12(
                                context.koinContext,
                                DcgLocationService::class
                        )
                ) as DcgLocationService
        )
    }
}
