/*
 * Looks up bean definitions registered under the stored name whose type matches Android's Context.
 * The search is repeated on every invoke.
 */
package uk.co.evvilor.app.di

import android.content.Context
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class AppModulePresenterModule1_15Get14(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Context::class)
}
