/*
 * Couples an event name, a timestamp and a payload; the timestamp defaults to
 * commonfunction.formattedTime, read when each Event is built.
 */
package uk.co.evvilor.app.model.event

import uk.co.evvilor.app.util.commonfunction

class Event(
        val event: String,
        val eventTimestamp: String = commonfunction.formattedTime,
        val data: EventData
)
