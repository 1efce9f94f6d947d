/*
 * Retrofit call that fetches the App Home configuration JSON; the leading slash makes Retrofit
 * resolve it from the host root, ignoring any path in the base URL.
 */
package uk.co.evvilor.app.network

import io.reactivex.Single
import retrofit2.http.GET
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration

interface DcgHomeConfiguration {

    /**
     * Fetches the App Home configuration.
     */
    @GET("/api/gs_app_home_v1.json")
    fun getAppHomeConfiguration(): Single<AppHomeConfiguration>
}
