/*
 * Gson maps a group's name, custom ID and first-party cookie list from capitalised JSON keys.
 */
package uk.co.evvilor.app.model.onetrust

import com.google.gson.annotations.SerializedName

class OTGroupData(
    @SerializedName("GroupName") val groupName: String,
    @SerializedName("CustomGroupId") val customGroupId: String,
    @SerializedName("FirstPartyCookies") val firstPartyCookies: ArrayList<OTFirstPartyCookies>
)
