/*
 * Gson reads MainText by its field name and groups from JSON key Groups.
 */
package uk.co.evvilor.app.model.onetrust

import com.google.gson.annotations.SerializedName

data class OTDomainGroupData(val MainText: String, @SerializedName("Groups") val groups: ArrayList<OTGroupData>)
