/*
 * Carries one membership's details; only expiryDate and partnerName accept null, so every other
 * argument must be supplied.
 */
package uk.co.evvilor.app.model

import java.util.Date

data class Membership(val number: String,
                      val name: String,
                      val expiryDate: Date?,
                      val benefitsAccess: Boolean,
                      val channel: String,
                      val isActive: Boolean,
                      val partnerImage: String,
                      val usageTypes: UsageTypes,
                      val partnerName: String?)
