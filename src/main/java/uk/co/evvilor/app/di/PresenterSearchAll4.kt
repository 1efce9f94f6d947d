/*
 * Wraps a Koin registry query for definitions matching one class as a deferred function.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

public class PresenterSearchAll4(
    private val koinContext: KoinContext,
    private val kclass: KClass<*>
) : () -> List<BeanDefinition<*>> {
    /**
     * Each invocation searches the registry anew.
     */
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
        .searchAll(kclass)
}
