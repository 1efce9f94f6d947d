/*
 * Pairs a name and id with a selected flag that callers can change in place.
 */
package uk.co.evvilor.app.model

data class SelectableNameId(var name: String? = "", var id: String? = "", var selected: Boolean = false)
