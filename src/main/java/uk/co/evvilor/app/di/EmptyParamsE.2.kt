package uk.co.evvilor.app.di

/**
 * Parameter supplier for the login Preferences lookup; always yields an empty map.
 */
internal object EmptyParamsE : () -> Map<String, Any> {
    override fun invoke() = mapOf<String, Any>()
}
