/*
 * Wraps the Android update details in one object, held in its android field.
 */
package uk.co.evvilor.app.model.apphome

data class ForceUpdate(
        val android: AndroidUpdate
)
