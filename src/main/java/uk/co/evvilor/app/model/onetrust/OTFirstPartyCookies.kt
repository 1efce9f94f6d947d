/*
 * One cookie entry; Gson fills sdkId from SdkId, and Description is nullable.
 */
package uk.co.evvilor.app.model.onetrust

import com.google.gson.annotations.SerializedName

class OTFirstPartyCookies(
    val Description: String?,
    @SerializedName("SdkId") val sdkId: String,
    val Name: String,
)
