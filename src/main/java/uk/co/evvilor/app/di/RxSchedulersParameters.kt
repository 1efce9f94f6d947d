/*
 * Supplies an empty parameter map when the RxSchedulers instance is resolved.
 */
package uk.co.evvilor.app.di

internal object RxSchedulersParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
