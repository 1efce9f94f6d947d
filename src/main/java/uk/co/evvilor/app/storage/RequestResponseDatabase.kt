/*
 * Room database, version 1, whose only entity is RestaurantsRequestResponseModel; RestaurantsCache
 * builds it and uses requestResponseDao.
 */
package uk.co.evvilor.app.storage

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [RestaurantsRequestResponseModel::class], version = 1, exportSchema = false)
abstract class RequestResponseDatabase : RoomDatabase() {
    abstract fun requestResponseDao(): RestaurantsRequestResponseDao
}
