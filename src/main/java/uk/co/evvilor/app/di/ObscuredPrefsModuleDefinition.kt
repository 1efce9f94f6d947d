/*
 * Registers a SecurePreferences bean, built by obscuredPrefsProvider, in the Koin context it is
 * invoked with.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context

import timber.log.Timber

import uk.co.evvilor.app.storage.prefs.SecurePreferences

/**
 * Module definition for accessing Secure prefs
 */
object ObscuredPrefsModuleDefinition : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        applicationContext.bean<SecurePreferences> { obscuredPrefsProvider() }
        // Logging is skipped unless a Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.w(null as Throwable?, "[KOIN] Built Secure Prefs Module")
        }
    }
}
