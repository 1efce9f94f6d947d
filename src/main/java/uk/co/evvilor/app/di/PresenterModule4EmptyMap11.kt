/*
 * Returns an empty map, so a lookup given this object passes no parameters.
 */
package uk.co.evvilor.app.di

object PresenterModule4EmptyMap11 : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
