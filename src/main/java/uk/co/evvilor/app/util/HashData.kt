package uk.co.evvilor.app.util

/**
 * Represents a hash value together with a [Long] value.
 *
 * @property hash The hash value.
 * @property current The accompanying value as a [Long].
 */
internal data class HashData(val hash: String, val current: Long)
