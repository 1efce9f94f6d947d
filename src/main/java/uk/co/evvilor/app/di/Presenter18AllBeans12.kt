/*
 * Returns the Koin bean definitions that match a class fixed at construction.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class Presenter18AllBeans12(
  private val koinContext: KoinContext,
  private val kClass: KClass<*>
) : Function0<List<BeanDefinition<*>>> {
  /**
   * The registry is searched on each call, not when the object is built.
   */
  override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(kClass)
}
