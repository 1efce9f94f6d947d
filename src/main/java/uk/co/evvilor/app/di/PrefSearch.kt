/*
 * Returns the Koin bean definitions that searchAll finds for the class given at construction,
 * queried afresh on each call.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PrefSearch(
        private val koinContext: KoinContext,
        private val clazz: KClass<*>
) : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)

}
