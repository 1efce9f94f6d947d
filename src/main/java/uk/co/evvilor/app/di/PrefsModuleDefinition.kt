/*
 * Registers Preferences in a Koin module context; its two constructor arguments are resolved from
 * that context by type.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context

import timber.log.Timber

import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Module definition for Prefs resolution
 */
object PrefsModuleDefinition : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        applicationContext.bean {
            // Each get() runs when this lambda is invoked, not at registration.
            Preferences(applicationContext.get(), applicationContext.get())
        }
        if (Timber.treeCount() > 0) {
            Timber.w(null as Throwable?, "[KOIN] Built Prefs Module")
        }
    }
}
