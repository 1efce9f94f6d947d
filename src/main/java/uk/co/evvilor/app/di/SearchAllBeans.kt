/*
 * Lists every bean definition registered for the given class, and waits until it is invoked before
 * searching the registry.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class SearchAllBeans(private val context: KoinContext, private val kc: KClass<*>) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kc)
}
