/*
 * Pairs a customer group ID with an integer status value.
 */
package uk.co.evvilor.app.model.onetrust

data class OTCustomerGroup(val customerGroupID: String, val customerGroupIDStatus: Int)
