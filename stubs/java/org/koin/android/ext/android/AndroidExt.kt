// Stand-in for Koin 0.9's Android extensions (org.koin is not served here): startKoin on the
// Application (which also becomes the android.content.Context bean) and lazy inject on any
// Activity, Fragment or Application.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.module.Module
import org.koin.dsl.module.applicationContext
import org.koin.standalone.StandAloneContext

fun Application.startKoin(modules: List<Module>): KoinContext {
    val application = this
    return StandAloneContext.startKoin(listOf(applicationContext {
        bean<android.content.Context> { application }
    }) + modules)
}

inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    noinline parameters: () -> Map<String, Any?> = { emptyMap() }
): Lazy<T> = lazy { StandAloneContext.koinContext.get<T>(name, parameters) }
