@file:JvmName("OtherFilterDataKt")

package uk.co.evvilor.app.ui.main.discover.filters

/**
 * Lowest party size kept. It is also the default and the value after clear.
 */
const val MIN_PARTY_SIZE: Int = 2
