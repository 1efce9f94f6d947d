/*
 * Per-client restriction entry with a non-null enable flag, message texts, contact, redirect URL
 * and package ids for both platforms.
 */
package uk.co.evvilor.app.model.apphome

data class AppRestriction(
    val clientName: String,
    val enableRestriction: Boolean,
    val messageHeaderText: String,
    val messageDescriptionText: String,
    val contactUs: String,
    val redirectURL: String,
    val androidPackageId: String,
    val iOSPackageId: String
)
