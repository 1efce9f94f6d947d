/*
 * Calls the bean registry's searchAll with the stored class on every invocation and returns that
 * list.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class SearchAllB(private val context: KoinContext, private val kc: KClass<*>) :
    Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchAll(kc)
    }
}
