/*
 * Holds a context and class, and lists every bean definition the registry has for that class only
 * when invoked.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterModule4SearchAll12(private val koinContext: KoinContext, private val kc: KClass<*>) :
    () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(kc)
}
