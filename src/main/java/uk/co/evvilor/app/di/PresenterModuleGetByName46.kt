/*
 * Defers a Koin lookup: each invocation searches the bean registry for definitions under the
 * stored name, limited to Preferences, so results reflect the registry at call time.
 */
package uk.co.evvilor.app.di

import kotlin.jvm.internal.Lambda

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.storage.prefs.Preferences

class PresenterModuleGetByName46(private val koinContext: KoinContext, private val name: String) : Lambda<List<BeanDefinition<*>>>(0), Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Preferences::class)
}
