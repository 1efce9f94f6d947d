package uk.co.evvilor.app.forceupdate

/**
 * A dotted version such as "7.4.2", compared part by part as numbers, so "7.10" is above "7.9";
 * a missing part counts as 0, so "7.4" equals "7.4.0".
 */
class Version(version: String) : Comparable<Version> {

    private val parts = version.trim().split('.').map { it.toInt() }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val difference = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (difference != 0) return difference
        }
        return 0
    }
}
