/*
 * On every invoke, asks the Koin bean registry for the definitions that match both the stored name
 * and Preferences.
 */
package uk.co.evvilor.app.di


import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.storage.prefs.Preferences

class PreferencesByNameA(private val context: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, Preferences::class)
    }
}
