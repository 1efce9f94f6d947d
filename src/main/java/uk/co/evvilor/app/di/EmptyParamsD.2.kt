package uk.co.evvilor.app.di

/**
 * Parameter supplier for the DcgEventService lookup; always yields an empty map.
 */
internal object EmptyParamsD : () -> Map<String, Any> {
    override fun invoke() = mapOf<String, Any>()
}
