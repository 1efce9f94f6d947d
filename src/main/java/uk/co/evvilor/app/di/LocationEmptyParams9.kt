/*
 * Returns an empty parameter map whose values are typed non-null, for location lookups.
 */
package uk.co.evvilor.app.di

object LocationEmptyParams9 : Function0<Map<String,Any>> {

    override fun invoke(): Map<String,Any> = emptyMap()
}
