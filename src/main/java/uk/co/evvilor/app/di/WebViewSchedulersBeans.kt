/*
 * Returns all bean definitions registered for the constructor's class, as found by the context's
 * bean registry on each invoke.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class WebViewSchedulersBeans(private val context: KoinContext,
                                      private val kc: KClass<*>) :
        Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            context.beanRegistry.searchAll(kc)
}
