/*
 * Gives Koin a lookup that returns every bean definition the registry holds for one class,
 * whatever its name.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class SearchAll(private val koinContext: KoinContext, private val kClass: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchAll(kClass)
}
