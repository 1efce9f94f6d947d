// Stand-in for Koin 0.9's module DSL context (org.koin is not served here): a module body adds its
// definitions here; get() inside a definition resolves from the running container.
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class Context(val name: String, val koinContext: KoinContext) {
    val definitions = ArrayList<BeanDefinition<*>>()

    inline fun <reified T : Any> bean(name: String = "", noinline definition: (ParameterProvider) -> T) =
        provide(name, true, definition)

    inline fun <reified T : Any> factory(name: String = "", noinline definition: (ParameterProvider) -> T) =
        provide(name, false, definition)

    inline fun <reified T : Any> provide(
        name: String = "",
        isSingleton: Boolean = true,
        noinline definition: (ParameterProvider) -> T
    ) {
        definitions += BeanDefinition(name, T::class, isSingleton, definition)
    }

    inline fun <reified T : Any> get(name: String = ""): T = koinContext.get(name)
}
