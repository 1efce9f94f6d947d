package uk.co.evvilor.app.model.onetrust

/**
 * Not a data class, so instances compare by reference; only Description may be null.
 */
class OTFirstPartyCookies(
    val Description: String?,
    val SdkId: String,
    val Name: String,
)
