/*
 * Builds the web-view presenter from a Koin parameter provider, taking the view stored under the
 * key WEB_VIEW. Preferences, web-service login and schedulers are resolved from the Koin context
 * in that order. Each goes through resolveInstance with its class, an empty-map params object and
 * a beans object that searches the registry for that class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.webview.WebViewContract
import uk.co.evvilor.app.ui.webview.WebViewPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class WebViewPresenterFactory(private val context: Context) :
        Function1<ParameterProvider, WebViewContract.Presenter> {
    /**
     * The view argument is evaluated first, before the three dependencies are resolved.
     */
    override fun invoke(p1: ParameterProvider): WebViewContract.Presenter = WebViewPresenter(
            view = p1["WEB_VIEW"],
            preferences = context.koinContext.let {
                // The `let` hands one KoinContext to both resolveInstance and the beans lookup.
                it.resolveInstance(Preferences::class, WebViewPreferencesParams,
                        WebViewPreferencesBeans(it, Preferences::class))
            },
            webServiceLogin = context.koinContext.let {
                it.resolveInstance(DcgWebServiceLogin::class, WebViewLoginParams,
                        WebViewLoginBeans(it, DcgWebServiceLogin::class))
            },
            schedulers = context.koinContext.let {
                it.resolveInstance(RxSchedulers::class, WebViewSchedulersParams,
                        WebViewSchedulersBeans(it, RxSchedulers::class))
            })
}
