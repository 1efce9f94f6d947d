/*
 * Supplies a Koin factory function for the splash presenter. The view comes from the parameter key
 * "SPLASH_VIEW", and home configuration, image service, schedulers and preferences are each
 * resolved through the context with an empty parameter map and a search over every definition of
 * their class. The image service passes helper objects for these two functions, while the other
 * three pass inline lambdas doing the same work.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgHomeConfiguration
import uk.co.evvilor.app.network.DcgImageService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.splash.SplashContract
import uk.co.evvilor.app.ui.splash.SplashPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Builds the splash presenter, taking the view from the parameters and
 * resolving every other dependency from the Koin context.
 */
internal class SplashPresenterProvider(private val context: Context) : (ParameterProvider) -> SplashContract.Presenter {
    /**
     * Constructor arguments are evaluated left to right, so the view is read first and the four
     * resolutions run in the order shown. Each `as` cast throws ClassCastException on an instance
     * of another type.
     */
    override fun invoke(params: ParameterProvider): SplashContract.Presenter {
        return SplashPresenter(
                params.get("SPLASH_VIEW"),
                (context.koinContext.resolveInstance(
                        DcgHomeConfiguration::class,
                        { emptyMap<String, Any>() },
                        {
                            // The registry is searched only when this lambda is invoked, not when
                            // the provider is built.
                            val kotlinClass = DcgHomeConfiguration::class
                            context.koinContext.beanRegistry.searchAll(kotlinClass)
                        }) as DcgHomeConfiguration),
                (context.koinContext.resolveInstance(
                        DcgImageService::class,
                        SplashUnusedParametersB,
                        SplashAllBeans(context.koinContext, DcgImageService::class)) as DcgImageService),
                (context.koinContext.resolveInstance(
                        RxSchedulers::class,
                        { emptyMap<String, Any>() },
                        {
                            val kotlinClass = RxSchedulers::class
                            context.koinContext.beanRegistry.searchAll(kotlinClass)
                        }) as RxSchedulers),
                (context.koinContext.resolveInstance(
                        Preferences::class,
                        { emptyMap<String, Any>() },
                        {
                            val kotlinClass = Preferences::class
                            context.koinContext.beanRegistry.searchAll(kotlinClass)
                        }) as Preferences)
        )
    }
}
