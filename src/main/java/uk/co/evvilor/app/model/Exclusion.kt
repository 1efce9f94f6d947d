/*
 * One-flag record; excludeDecember has no default, so callers must pass it.
 */
package uk.co.evvilor.app.model

data class Exclusion(
    val excludeDecember: Boolean
)
