/*
 * Stateless singleton function returning an empty String-to-Any map on each call.
 */
package uk.co.evvilor.app.di

object PresenterEmptyMap9 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
