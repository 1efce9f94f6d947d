/*
 * Turns a Koin parameter set into an app home presenter. The view comes from the caller's
 * parameters, while the six other collaborators are each resolved from the same Koin context. Each
 * lookup is paired with an object that supplies empty parameters and a search over every bean
 * registered for that class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgHomeConfiguration
import uk.co.evvilor.app.network.DcgImageService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.apphome.AppHomeContract
import uk.co.evvilor.app.ui.apphome.AppHomePresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Builds the app home presenter from the view passed in the parameters
 * and the dependencies resolved from the Koin context.
 */
internal class AppHomePresenterFactory(private val context: Context) : Function1<ParameterProvider, AppHomeContract.Presenter> {

    override fun invoke(params: ParameterProvider): AppHomeContract.Presenter {
        // The caller must put the view under the key APP_HOME, and the value is cast to the view
        // type with no check here.
        val view: AppHomeContract.View = params["APP_HOME"]

        // All six lookups below share this one context.
        val koinContext = context.koinContext

        // Resolution runs in argument order, and each as cast throws ClassCastException if the
        // context returns an instance of another type.
        return AppHomePresenter(
            view,
            koinContext.resolveInstance(RxSchedulers::class, RxSchedulersParameters, RxSchedulersAllBeans(koinContext, RxSchedulers::class)) as RxSchedulers,
            koinContext.resolveInstance(DcgWebServiceLogin::class, WebServiceLoginParameters, WebServiceLoginAllBeans(koinContext, DcgWebServiceLogin::class)) as DcgWebServiceLogin,
            koinContext.resolveInstance(DcgHomeConfiguration::class, HomeConfigurationParameters, HomeConfigurationAllBeans(koinContext, DcgHomeConfiguration::class)) as DcgHomeConfiguration,
            koinContext.resolveInstance(DcgImageService::class, ImageServiceParameters, ImageServiceAllBeans(koinContext, DcgImageService::class)) as DcgImageService,
            koinContext.resolveInstance(DcgEventService::class, EventServiceParameters, EventServiceAllBeans(koinContext, DcgEventService::class)) as DcgEventService,
            koinContext.resolveInstance(Preferences::class, PreferencesParameters, PreferencesAllBeans(koinContext, Preferences::class)) as Preferences
        )

    }

}
