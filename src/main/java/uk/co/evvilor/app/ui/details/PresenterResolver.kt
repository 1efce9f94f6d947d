/*
 * Resolves a DiscoverDetailsContract.Presenter from the global Koin context. It looks the
 * presenter up by name when a name is given and by type otherwise, and `function` supplies the
 * parameter map.
 */
package uk.co.evvilor.app.ui.details

import android.content.ComponentCallbacks
import kotlin.TypeCastException
import org.koin.KoinContext
import org.koin.standalone.StandAloneContext

internal class PresenterResolver(private val callbacks: ComponentCallbacks, private val name: String, private val function: () -> Map<String, Any?>) : Function0<Any?> {
    override fun invoke(): Any? {
        // Fails with TypeCastException when the standalone context is not a KoinContext.
        val context = StandAloneContext.koinContext as? KoinContext
                ?: throw TypeCastException("null cannot be cast to non-null type org.koin.KoinContext")
        // An empty name means every definition of the Presenter type is searched.
        return if (name.isEmpty()) context.resolveInstance(DiscoverDetailsContract.Presenter::class,
                function, PresenterSearchAllByType(context, DiscoverDetailsContract.Presenter::class))
        else context.resolveInstance(DiscoverDetailsContract.Presenter::class,
                function, PresenterSearchByName(context, name))
    }
}
