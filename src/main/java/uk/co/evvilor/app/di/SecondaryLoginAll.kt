/*
 * Lists every registry bean definition for the class given at construction, searched again each
 * time it is invoked.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class SecondaryLoginAll(private val context: KoinContext, private val kc: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            context.beanRegistry.searchAll(kc)
}
