/*
 * A deferred lookup that returns all bean definitions registered in the Koin context for the given
 * class, used when no name is given.
 */
package uk.co.evvilor.app.ui.details

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal final class PresenterSearchAllByType(private val context: KoinContext, private val kClass: KClass<*>) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchAll(kClass)
    }
}
