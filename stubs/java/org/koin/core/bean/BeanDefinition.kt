// Stand-in for Koin 0.9's BeanDefinition (org.koin is not served here): the class a bean is
// registered under, its name, whether one instance is shared, and the function that builds it.
package org.koin.core.bean

import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class BeanDefinition<out T>(
    val name: String = "",
    val clazz: KClass<*>,
    val isSingleton: Boolean = true,
    val definition: (ParameterProvider) -> T
)
