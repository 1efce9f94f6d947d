/*
 * Supplies a Koin factory function for the plus-screen presenter. The view comes from the
 * parameter key "PLUS_VIEW", while preferences and schedulers are each resolved through the
 * context with an empty parameter map and a search over every definition registered for their
 * class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.plus.PlusContract
import uk.co.evvilor.app.ui.main.plus.PlusPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Builds the plus presenter, taking the view from the parameters and
 * resolving every other dependency from the Koin context.
 */
internal class PlusPresenterProvider(private val context: Context) : (ParameterProvider) -> PlusContract.Presenter {
    /**
     * Each call constructs a new presenter, and its arguments are evaluated left to right, so the
     * view is read from params before either resolution runs.
     */
    override fun invoke(params: ParameterProvider): PlusContract.Presenter {
        // Each `as` cast throws ClassCastException if the resolved instance is of another type.
        return PlusPresenter(
                params.get("PLUS_VIEW"),
                (context.koinContext.resolveInstance(
                        Preferences::class,
                        PlusUnusedParametersB,
                        PlusAllBeansA(context.koinContext, Preferences::class)) as Preferences),
                (context.koinContext.resolveInstance(
                        RxSchedulers::class,
                        PlusUnusedParametersD,
                        PlusAllBeansB(context.koinContext, RxSchedulers::class)) as RxSchedulers)
        )
    }
}
