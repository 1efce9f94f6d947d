/*
 * Supplies an empty parameter map for lookups that take no parameters.
 */
package uk.co.evvilor.app.di

object DetailsEmptyParams3 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
