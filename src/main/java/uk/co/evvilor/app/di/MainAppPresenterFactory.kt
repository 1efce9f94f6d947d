/*
 * Builds a MainAppPresenter by resolving its Preferences dependency from the Koin context, passing
 * no parameters and a search over all Preferences definitions.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import uk.co.evvilor.app.MainAppPresenter
import uk.co.evvilor.app.storage.prefs.Preferences

internal class MainAppPresenterFactory(private val context: Context) :
    (ParameterProvider) -> MainAppPresenter {
    override fun invoke(it: ParameterProvider): MainAppPresenter {
        val koinContext = context.koinContext
        val preferencesClass = Preferences::class
        // The cast throws ClassCastException if resolution yields a non-Preferences object.
        return MainAppPresenter(
            koinContext.resolveInstance(
                preferencesClass, { emptyMap<String, Any>() },
                PreferencesSearchAll(koinContext, preferencesClass)
            ) as Preferences
        )
    }
}
