/*
 * Defers a Koin registry lookup: each invocation reruns searchAll for the stored class kc, caching
 * nothing.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterSearchAll32(private val context: KoinContext, private val kc: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kc)
}
