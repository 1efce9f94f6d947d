/*
 * Version compares dotted parts as numbers, so 7.4.2 is below 7.10, and a missing part counts as
 * 0, so 7.4 equals 7.4.0.
 */
package uk.co.evvilor.app.forceupdate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {

    @Test
    fun partsCompareAsNumbersAndMissingPartsCountAsZero() {
        assertTrue(Version("7.4.2") < Version("7.10"))
        assertTrue(Version("7.4.10") > Version("7.4.9"))
        assertTrue(Version("8") > Version("7.99.99"))
        assertEquals(0, Version("7.4").compareTo(Version("7.4.0")))
    }
}
