/*
 * One row per request key, the primary key, so re-inserting a key replaces the row; response holds
 * the restaurant JSON and location a "lat,lon" string.
 */
package uk.co.evvilor.app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "requestResponse")
data class RestaurantsRequestResponseModel(
    @PrimaryKey
    @ColumnInfo(name = "request")
    val request: String,
    @ColumnInfo(name = "response")
    val response: String,
    @ColumnInfo(name = "location")
    val aroundLatLon: String?,
    @ColumnInfo(name = "total")
    val totalResultsOnServer: Int?
)
