/*
 * Returns an empty parameter map for lookups that need no parameters.
 */
package uk.co.evvilor.app.di

object EmptyParameters1 : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
