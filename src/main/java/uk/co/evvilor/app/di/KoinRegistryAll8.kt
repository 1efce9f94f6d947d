/*
 * Holds a Koin context and class, and when invoked returns the definitions that the bean
 * registry's searchAll finds for that class.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class KoinRegistryAll8(val context: KoinContext, val kc: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kc)
}
