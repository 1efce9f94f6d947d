/*
 * Defers a Koin registry lookup of SecurePreferences definitions registered under one name until
 * invoked.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.storage.prefs.SecurePreferences

public class PrefsSecurePrefsByName6(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    /**
     * The registry is read on each call, so registrations made later are seen.
     */
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
        .searchByName(name, SecurePreferences::class)
}
