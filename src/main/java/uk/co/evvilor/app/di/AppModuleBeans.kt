package uk.co.evvilor.app.di

import android.content.Context
import org.koin.standalone.StandAloneContext
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.storage.prefs.SecurePreferences

/**
 * The obscured store ObscuredPrefsModuleDefinition registers: the same file, secret and salt as
 * obscuredPrefsModule, on the application Context that startKoin registers.
 */
fun obscuredPrefsProvider(): SecurePreferences =
    SecurePreferences(StandAloneContext.koinContext.get(), "PREFS_SECRET_PLACEHOLDER", "PREFS_SALT_PLACEHOLDER")

/**
 * prefsModule's AppPreferences is the app's Preferences (the one every screen asks for), built on
 * the given Context with the container's obscured store.
 */
fun AppPreferences(context: Context): Preferences = Preferences(context, StandAloneContext.koinContext.get())

/**
 * restaurantsApiModule's bean: the restaurant service's API. Nothing asks the container for it.
 */
class RestaurantsAPI(val service: DcgWebServiceRestaurants)

/**
 * rxModule's factory. Nothing asks the container for it or calls a member of it.
 */
class RxValidationWrapper
