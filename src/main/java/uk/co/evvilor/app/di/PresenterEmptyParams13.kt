package uk.co.evvilor.app.di

/**
 * Inject this into a function call, if you want to indicate, that there are no parameters.
 */
object PresenterEmptyParams13 : () -> Map<String, Any> {
    /**
     * Always returns an empty map, so every parameter lookup finds nothing.
     */
    override fun invoke(): Map<String, Any> = emptyMap()
}
