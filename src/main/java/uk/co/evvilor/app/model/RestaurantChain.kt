/*
 * Names a chain by optional id and name, both null by default.
 */
package uk.co.evvilor.app.model

data class RestaurantChain(val id : String? = null, val name: String? = null)
