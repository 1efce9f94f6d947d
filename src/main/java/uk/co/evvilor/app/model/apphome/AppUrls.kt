/*
 * Wraps one non-null FAQ URL string; data-class equality compares that value.
 */
package uk.co.evvilor.app.model.apphome

data class AppUrls(val faq: String)
