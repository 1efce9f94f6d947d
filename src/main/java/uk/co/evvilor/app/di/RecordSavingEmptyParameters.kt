/*
 * Empty parameter map shared by all three dependency lookups in the record-saving factory.
 */
package uk.co.evvilor.app.di

object RecordSavingEmptyParameters : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
