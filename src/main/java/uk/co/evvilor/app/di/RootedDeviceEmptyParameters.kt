/*
 * Supplies empty parameters to the rooted-device factory's Preferences lookup.
 */
package uk.co.evvilor.app.di

object RootedDeviceEmptyParameters : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
