/*
 * Event payload whose client, brand and objectType default to fixed strings, so only objectId has
 * to be given.
 */
package uk.co.evvilor.app.model.event

class EventData(

        val client: String = "mobile",
        val brand: String = "GOURMET_SOCIETY",
        val objectType: String = "CUSTOMER",
        val objectId: String

)
