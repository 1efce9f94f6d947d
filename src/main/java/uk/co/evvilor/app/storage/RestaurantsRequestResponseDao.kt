/*
 * Adds to BaseDao a lookup of one row by request key, which returns null if the key is absent, and
 * a delete-all.
 */
package uk.co.evvilor.app.storage

import androidx.room.Dao
import androidx.room.Query

@Dao
interface RestaurantsRequestResponseDao :
    BaseDao<RestaurantsRequestResponseModel> {
    @Query("SELECT * FROM requestResponse" + " WHERE request = :request")
    fun getResponseForRequest(request: String): RestaurantsRequestResponseModel?

    @Query("DELETE FROM requestResponse")
    fun clear()

}
