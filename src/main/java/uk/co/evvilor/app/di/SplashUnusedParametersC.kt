package uk.co.evvilor.app.di

/**
 * Supplies no parameters to a Koin lookup.
 */
object SplashUnusedParametersC : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        // Returns an empty map, so the resolved definition receives no parameters.
        return emptyMap()
    }
}
