/*
 * Defers a registry lookup: each invocation asks the stored Koin context's bean registry for all
 * definitions matching the stored class.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext

class DetailsSearchAll20(private val context: KoinContext, private val kc: KClass<*>) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>>  = context.beanRegistry.searchAll(kc)
}
