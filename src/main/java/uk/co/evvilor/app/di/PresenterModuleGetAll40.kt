/*
 * Defers a Koin lookup: each invocation queries the bean registry for all definitions matching
 * kClass, so results reflect the registry at call time.
 */
package uk.co.evvilor.app.di

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterModuleGetAll40(private val koinContext: KoinContext, private val kClass: KClass<*>) : Lambda<List<BeanDefinition<*>>>(0), Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(kClass)
}
