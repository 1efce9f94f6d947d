/*
 * Downloads the text at a URL on the IO dispatcher and parses it with Gson into ImageJson. invoke
 * suspends until both steps finish, and network or parse exceptions reach the caller.
 */
package uk.co.evvilor.app.algolia

import com.google.gson.GsonBuilder

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import uk.co.evvilor.app.algolia.model.ImageJson

class AlgoliaImagesUseCase {

    suspend operator fun invoke(imageUrl: String): ImageJson = withContext(Dispatchers.IO){

        async { getImageJson(imageUrl) }.await()
    }

    /**
     * Blocks while reading the whole response into memory, so call it only off the main thread, as
     * invoke does.
     */
    internal fun getImageJson(imageUrl: String): ImageJson {

        return GsonBuilder()
            .create()
            .fromJson(
                URL(imageUrl)
                    .readText(), ImageJson::class.java
            )
    }

}
