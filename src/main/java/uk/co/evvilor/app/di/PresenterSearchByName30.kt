/*
 * Defers a Koin registry lookup: each invocation passes the stored name and Android's Context
 * class to searchByName.
 */
package uk.co.evvilor.app.di

import android.content.Context
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterSearchByName30(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, Context::class)
}
