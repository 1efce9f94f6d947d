package uk.co.evvilor.app.model.onetrust

/**
 * Data class equality compares Groups element by element, but OTGroupData compares by reference.
 */
data class OTDomainGroupData(val MainText: String, val Groups: ArrayList<OTGroupData>)
