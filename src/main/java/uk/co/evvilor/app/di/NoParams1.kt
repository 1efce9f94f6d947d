/*
 * Singleton function object; every invoke returns an empty String-to-Any map.
 */
package uk.co.evvilor.app.di

object NoParams1 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
