/*
 * Declares Koin modules for the restaurant API, cache, two preference stores, discover helpers and
 * a validation wrapper, each filling its constructor through get(); appModules gathers them into
 * one list.
 */
package uk.co.evvilor.app.di

import com.github.ajalt.timberkt.Timber
import org.koin.dsl.module.applicationContext
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.prefs.SecurePreferences
import uk.co.evvilor.app.ui.main.discover.DiscoverUtils

val restaurantsApiModule = applicationContext {
    bean { RestaurantsAPI(get()) }
}

val cacheModule = applicationContext {
    bean { RestaurantsCache(get()) }

    // Logs at warning level whenever this module's definition block runs.
    Timber.w { "[KOIN] Built Cache Module" }

}

val obscuredPrefsModule = applicationContext {
    bean { SecurePreferences(get(), "PREFS_SECRET_PLACEHOLDER", "PREFS_SALT_PLACEHOLDER") }
}

val prefsModule = applicationContext {
    bean { AppPreferences(get()) }
}

val discoverUtilsModule = applicationContext {
    bean { DiscoverUtils(get()) }

    Timber.w { "[KOIN] Built Discover Utils Module" }
}

val rxModule = applicationContext {
    // Here factory yields a fresh RxValidationWrapper per request, while every bean definition
    // shares one instance.
    factory { RxValidationWrapper() }
}

val appModules = listOf(restaurantsApiModule, rxModule, obscuredPrefsModule, prefsModule, discoverUtilsModule, cacheModule)
