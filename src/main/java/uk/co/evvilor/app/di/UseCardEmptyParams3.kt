/*
 * Supplies a new lookup with an empty, read-only parameter map.
 */
package uk.co.evvilor.app.di

/**
 * Holds no state, so one object instance can serve any caller.
 */
object UseCardEmptyParams3 : Function0<Map<String, Any>> {
  override operator fun invoke(): Map<String, Any> = emptyMap()
}
