/*
 * When invoked, lists every bean definition the Koin registry holds for the class given at
 * construction.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class PreferencesAllBeans(private val koinContext: KoinContext, private val kClass: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(kClass)
    }
}
