/*
 * Immutable holder for one terms document, with every field a non-null String.
 */
package uk.co.evvilor.app.model

data class Terms(val id: String,
                 val versionId : String,
                 val version: String,
                 val body: String,
                 val checkboxText: String,
                 val publishedTimestamp: String)
