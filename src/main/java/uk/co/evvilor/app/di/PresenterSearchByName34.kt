/*
 * Defers a Koin registry lookup: each invocation passes the stored name and the Preferences class
 * to searchByName, caching nothing.
 */
package uk.co.evvilor.app.di

import uk.co.evvilor.app.storage.prefs.Preferences
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterSearchByName34(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, Preferences::class)
}
