/*
 * Creates a RestrictionPresenter for Koin from a view passed at call time and the Preferences bean
 * resolved from the Koin context.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.rectriction.RestrictionContract
import uk.co.evvilor.app.ui.rectriction.RestrictionPresenter

internal class RestrictionPresenterProvider(private val context: Context) : (ParameterProvider) -> RestrictionContract.Presenter {
    /**
     * The view must be passed under the key RESTRICTION_VIEW, and T becomes the presenter's
     * parameter type, so Preferences::class must name that type.
     */
    override fun invoke(params: ParameterProvider): RestrictionContract.Presenter = RestrictionPresenter(params.get("RESTRICTION_VIEW"), resolve(Preferences::class, EmptyParamsF))

    // Resolves the unnamed bean of the given class, searching all definitions for it
    private fun <T> resolve(kClass: KClass<*>, parameters: () -> Map<String, Any>): T {
        val koinContext = context.koinContext
        return koinContext.resolveInstance(kClass, parameters, SearchAll(koinContext, kClass))
    }
}
