// Stand-in for Koin 0.9's ParameterProvider (org.koin is not served here): the values a caller
// hands to a definition (for the app, the screen under its view key).
package org.koin.dsl.context

class MissingParameterException(message: String) : RuntimeException(message)

class ParameterProvider(private val values: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T {
        if (!values.containsKey(key)) throw MissingParameterException("No parameter '$key' was given")
        return values[key] as T
    }
}
