/*
 * Defers a name-based registry lookup: each invocation searches the Koin bean registry for the
 * stored name, passing Preferences as the class.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext

class EventSearchByName14(private val context: KoinContext, private val name: String) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>>  = context.beanRegistry.searchByName(name, uk.co.evvilor.app.storage.prefs.Preferences::class)
}
