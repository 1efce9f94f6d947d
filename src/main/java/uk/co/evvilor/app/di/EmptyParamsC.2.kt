package uk.co.evvilor.app.di

/**
 * Parameter supplier for the DcgWebServiceLogin lookup; always yields an empty map.
 */
internal object EmptyParamsC : () -> Map<String, Any> {
    override fun invoke() = mapOf<String, Any>()
}
