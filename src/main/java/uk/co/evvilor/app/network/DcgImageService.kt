/*
 * Retrofit call that fetches a tile image as a raw ResponseBody, with the host-relative path
 * supplied by the caller.
 */
package uk.co.evvilor.app.network

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

interface DcgImageService {

    /**
     * Fetches a tile image.
     */
    @GET("/{url}")
    fun getTileImage(@Path("url") url: String?): Single<ResponseBody>
}
