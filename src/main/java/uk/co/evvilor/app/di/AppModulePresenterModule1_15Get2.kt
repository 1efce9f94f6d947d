/*
 * Searches the Koin bean registry for Preferences definitions registered under the stored name. It
 * runs the search anew each time it is invoked, without caching.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

class AppModulePresenterModule1_15Get2(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Preferences::class)
}
