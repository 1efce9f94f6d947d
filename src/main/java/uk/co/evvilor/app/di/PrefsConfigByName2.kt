/*
 * Wraps a Koin registry lookup as a function that is called later.
 */
package uk.co.evvilor.app.di

import android.content.Context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

public class PrefsConfigByName2(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    /**
     * Each call queries afresh for Android Context definitions registered under name.
     */
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
        .searchByName(name, Context::class)
}
