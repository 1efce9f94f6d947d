/*
 * Value type holding one membership number; data class equality compares that number.
 */
package uk.co.evvilor.app.model.membership

data class Membership(val number: String)
