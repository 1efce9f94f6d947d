package uk.co.evvilor.app.di

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.dsl.context.Context
import org.koin.dsl.module.applicationContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.evvilor.app.network.ConnectionState
import uk.co.evvilor.app.network.DcgHomeConfiguration
import uk.co.evvilor.app.network.DcgImageService
import uk.co.evvilor.app.network.DcgLocationService
import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * The modules EvviLorApp starts beside appModules: the presenters, schedulers, preferences and
 * every remote service the screens ask for.
 */
val remoteDataSourceModules = listOf(
    applicationContext(PresenterModule),
    applicationContext(RxModule),
    applicationContext(ObscuredPrefsModuleDefinition),
    applicationContext(PrefsModuleDefinition),
    applicationContext(LoginModule),
    applicationContext(RestaurantsModule),
    applicationContext(DeleteAccountModule),
    applicationContext(RemoteDataSourceEventModule),
    applicationContext(HomeConfigurationModule),
    applicationContext(ImageServiceModule),
    applicationContext(LocationModule),
    applicationContext { bean { ConnectionState(get()) } }
)

// The code names no host for the next three services: each default below is a host of the same
// style as the others, and backendUrl() points it at the configured server.

/** DcgHomeConfiguration: the app home's JSON configuration. */
internal object HomeConfigurationModule : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.bean<DcgHomeConfiguration> {
            retrofit("https://home-config.example/", OkHttpClient.Builder().addInterceptor(context.get<Interceptor>()).build())
                .create(DcgHomeConfiguration::class.java)
        }
    }
}

/** DcgImageService: the tile images. */
internal object ImageServiceModule : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.bean<DcgImageService> {
            retrofit("https://images.example/", OkHttpClient.Builder().addInterceptor(context.get<Interceptor>()).build())
                .create(DcgImageService::class.java)
        }
    }
}

/** DcgLocationService: place suggestions and geocoding, with the key and token of the data services. */
internal object LocationModule : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.provide("", true, LocationHttpLogger)
        context.bean<DcgLocationService> {
            val client = createOkHttpClient(context.get<Interceptor>(), "YOUR_API_KEY", preferences = context.get<Preferences>())
            retrofit("https://location.example/", client).create(DcgLocationService::class.java)
        }
    }
}

private fun retrofit(host: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(backendUrl(host))
    .client(client)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
