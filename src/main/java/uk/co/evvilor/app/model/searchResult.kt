/*
 * Search hit whose four nullable String fields all default to null, so any of them may be omitted.
 */
package uk.co.evvilor.app.model

data class searchResult(
    val searchType : String? = null   ,
    val searchid : String? = null ,
    val ResultName : String? = null,
    val geoLocation : String? = null
)
