/*
 * Immutable holder of five non-null update strings, with data-class equality and copy.
 */
package uk.co.evvilor.app.model.apphome

data class AndroidUpdate(
    val playStoreCurrnetVersion: String,
    val updateType: String,
    val typeDetail: String,
    val alertText: String,
    val lastImmediate: String
)
