/*
 * Deferred lookup: each invoke calls koinContext.beanRegistry.searchAll with the stored class kc
 * and returns its list.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class AllBeans8(private val koinContext: KoinContext, private val kc: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(kc)
}
