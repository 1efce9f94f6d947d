/*
 * Retrofit call that posts an Event to the event path, reporting only completion or error.
 */
package uk.co.evvilor.app.network

import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import uk.co.evvilor.app.model.event.Event

interface DcgEventService {
    @POST("event")
    fun sendEvent(@Body eventInformation: Event): Completable
}
