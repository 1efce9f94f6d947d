// Stand-in for Koin 0.9's container (org.koin is not served here): own code written from the
// app's calls only. It holds the bean registry, builds instances from their definitions (once for
// singletons, on every lookup for factories) and hands the caller's parameters to them.
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class NoBeanDefFoundException(message: String) : RuntimeException(message)

class KoinContext(val beanRegistry: BeanRegistry = BeanRegistry()) {

    private val instances = HashMap<BeanDefinition<*>, Any>()

    /** Builds or reuses the one definition that [definitionResolver] finds for [clazz]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveInstance(
        clazz: KClass<*>,
        parameters: () -> Map<String, Any?>,
        definitionResolver: () -> List<BeanDefinition<*>>
    ): T {
        val found = definitionResolver()
        val definition = found.singleOrNull() ?: throw NoBeanDefFoundException(
            if (found.isEmpty()) "No definition found for ${clazz.qualifiedName}"
            else "${found.size} definitions found for ${clazz.qualifiedName}")
        if (!definition.isSingleton) return definition.definition(ParameterProvider(parameters())) as T
        synchronized(instances) {
            instances[definition]?.let { return it as T }
            val instance = definition.definition(ParameterProvider(parameters())) as Any
            instances[definition] = instance
            return instance as T
        }
    }

    /** Looks [T] up by class, or by [name] and class when a name is given. */
    inline fun <reified T : Any> get(
        name: String = "",
        noinline parameters: () -> Map<String, Any?> = { emptyMap() }
    ): T = resolveInstance(T::class, parameters) {
        if (name.isEmpty()) beanRegistry.searchAll(T::class) else beanRegistry.searchByName(name, T::class)
    }
}
