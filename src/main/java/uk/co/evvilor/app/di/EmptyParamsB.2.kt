package uk.co.evvilor.app.di

/**
 * Parameter supplier for the RxSchedulers lookup; always yields an empty map.
 */
internal object EmptyParamsB : () -> Map<String, Any> {
    override fun invoke() = mapOf<String, Any>()
}
