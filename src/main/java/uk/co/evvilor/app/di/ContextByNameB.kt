/*
 * Queries the Koin bean registry anew on every invoke for definitions matching the stored name and
 * Android's Context class.
 */
package uk.co.evvilor.app.di

import android.content.Context


import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class ContextByNameB(private val context: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, Context::class)
    }
}
