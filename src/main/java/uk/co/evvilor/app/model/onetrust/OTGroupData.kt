package uk.co.evvilor.app.model.onetrust

/**
 * Plain class compared by identity; FirstPartyCookies keeps the passed mutable list itself.
 */
class OTGroupData(
    val GroupName: String,
    val CustomGroupId: String,
    val FirstPartyCookies: ArrayList<OTFirstPartyCookies>
)
