package uk.co.evvilor.app.di

/**
 * Parameter supplier for the restriction Preferences lookup; always yields an empty map.
 */
internal object EmptyParamsF : () -> Map<String, Any> {
    override fun invoke() = mapOf<String, Any>()
}
