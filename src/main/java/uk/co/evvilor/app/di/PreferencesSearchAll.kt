/*
 * Lists the Koin registry's searchAll results for the class supplied at construction, which need
 * not be Preferences itself.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PreferencesSearchAll(private val context: KoinContext, private val kc: KClass<*>) :
    Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchAll(kc)
    }
}
