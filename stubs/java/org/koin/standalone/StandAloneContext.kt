// Stand-in for Koin 0.9's StandAloneContext (org.koin is not served here): the app-wide container
// that startKoin fills and inject reads.
package org.koin.standalone

import org.koin.ContextCallback
import org.koin.KoinContext
import org.koin.dsl.context.Context
import org.koin.dsl.module.Module

object StandAloneContext {
    var koinContext = KoinContext()
    private val callbacks = ArrayList<ContextCallback>()

    /** Starts a fresh container and registers each module's definitions, later ones overriding. */
    fun startKoin(modules: List<Module>): KoinContext {
        val koin = KoinContext()
        modules.forEach { module ->
            val context = Context("ROOT", koin)
            module.declare(context)
            context.definitions.forEach(koin.beanRegistry::declare)
        }
        koinContext = koin
        return koin
    }

    fun registerContextCallBack(callback: ContextCallback) {
        callbacks += callback
    }
}
