package uk.co.evvilor.app.util

/**
 * Represents the alphabet, separators, and guards of a particular hash type.
 *
 * @property alphabet The allowable alphabet that can appear in a hash string.
 * @property separators The allowable separators that can separate individual tokens in a hash.
 * @property guards The allowable guard values that can pad the beginning of a hash.
 */
internal data class AlphabetAndSeparators(val alphabet: String, val separators: String,
                                          val guards: String = "")
