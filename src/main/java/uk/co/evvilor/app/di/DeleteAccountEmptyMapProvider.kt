/*
 * Returns an empty read-only map whenever it is invoked, holding no state.
 */
package uk.co.evvilor.app.di

object DeleteAccountEmptyMapProvider : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
