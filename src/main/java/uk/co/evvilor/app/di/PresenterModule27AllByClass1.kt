/*
 * When invoked, returns every bean definition the registry holds for the given class, searching
 * only when called.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

private class PresenterModule27AllByClass1(private val context: KoinContext, private val kClass: KClass<*>) : () -> List<BeanDefinition<*>> {
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kClass)
}
