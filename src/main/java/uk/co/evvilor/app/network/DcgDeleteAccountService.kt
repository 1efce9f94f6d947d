/*
 * Retrofit call that posts an AccountDeletion body to a fixed event path; the Completable reports
 * only completion or error.
 */
package uk.co.evvilor.app.network

import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import uk.co.evvilor.app.model.AccountDeletion

interface DcgDeleteAccountService {

    @POST("message/source/S/event/ACCOUNT_DELETION")
    fun deleteAccount(@Body accountDeletion: AccountDeletion): Completable
}
