/*
 * Holds the availability filter selection in a mutable Bean: an available-now flag, seven weekday
 * flags and a December flag. The selection is loaded from preferences at construction and written
 * back on save. Every setter changes the Bean and then notifies the modified listener. Changes are
 * detected by packing the flags into an integer and comparing it with a snapshot from the last
 * load or save. The selection can be read out as a day query string or as display labels.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import uk.co.evvilor.app.storage.prefs.Preferences

class AvailabilityFilterData(private val preferences: Preferences,
                             override val modifiedListener: ModifiedListener)
    : SettingsBase() {

    /**
     * Starts as an all-false Bean, and load replaces it only when preferences hold a stored value.
     */
    private var data: Bean = Bean()
    private var original = 0
    val length = 10

    init {
        load()
    }

    /** Encode the current selection as a bit mask, used to detect changes */
    private fun toInt(): Int {
        // Each flag owns one bit, so distinct selections give distinct values. For example, Monday
        // plus Friday gives 2 + 32 = 34, and December alone gives 256.
        return toInt(data.availNow, 1) +
                toInt(data.mon, 2) +
                toInt(data.tue, 4) +
                toInt(data.wed, 8) +
                toInt(data.thu, 16) +
                toInt(data.fri, 32) +
                toInt(data.sat, 64) +
                toInt(data.sun, 128) +
                toInt(data.december, 256)
    }

    private fun toInt(checked: Boolean, v: Int): Int {
        if (!checked) {
            return 0
        }
        return v
    }

    /**
     * Reads true only when the flag is set and no weekday is checked, so a stale flag alongside
     * chosen days reads false.
     */
    var availableNow: Boolean
        get() = data.availNow && noneChecked()
        set(value) {
            if (value) {
                // selecting 'available now' clears the individual days
                setDays(false)
            }
            // This must follow setDays, because setDays also resets availNow to false and would
            // otherwise undo this assignment.
            data.availNow = value
            modifiedListener.onModified()
        }

    var december: Boolean
        get() = data.december
        set(value) {
            data.december = value
            modifiedListener.onModified()
        }

    var friday: Boolean
        get() = data.fri
        set(value) {
            data.fri = value
            modifiedListener.onModified()
        }

    var monday: Boolean
        get() = data.mon
        set(value) {
            data.mon = value
            modifiedListener.onModified()
        }

    var saturday: Boolean
        get() = data.sat
        set(value) {
            data.sat = value
            modifiedListener.onModified()
        }

    var sunday: Boolean
        get() = data.sun
        set(value) {
            data.sun = value
            modifiedListener.onModified()
        }

    var thursday: Boolean
        get() = data.thu
        set(value) {
            data.thu = value
            modifiedListener.onModified()
        }

    var tuesday: Boolean
        get() = data.tue
        set(value) {
            data.tue = value
            modifiedListener.onModified()
        }

    var wednesday: Boolean
        get() = data.wed
        set(value) {
            data.wed = value
            modifiedListener.onModified()
        }

    /**
     * True only when all seven weekdays are set, and December plays no part. Setting it goes
     * through setDays, so either value also clears available-now.
     */
    var all: Boolean
        get() = allChecked()
        set(value) {
            setDays(value)
            modifiedListener.onModified()
        }

    private fun allChecked(): Boolean {
        return data.mon && data.tue && data.wed && data.thu && data.fri && data.sat && data.sun
    }

    private fun noneChecked(): Boolean {
        return !data.mon && !data.tue && !data.wed && !data.thu && !data.fri && !data.sat && !data.sun
    }

    private fun setDays(value: Boolean) {
        data.run {
            mon = value
            tue = value
            wed = value
            thu = value
            fri = value
            sat = value
            sun = value
            availNow = false
        }
    }

    /**
     * Each assignment runs its setter, so the listener is notified twice; available-now is cleared
     * through setDays.
     */
    override fun clear() {
        all = false
        december = false
    }

    override fun isClear(): Boolean {
        // Zero only when no bit is set, so an available-now or December flag on its own counts as
        // not clear.
        return toInt() == 0
    }

    override fun isModified(): Boolean {
        return toInt() != original
    }

    override fun load() {
        preferences.availabilityFilterData?.let {
            // Copying means edits change this instance rather than the object that preferences
            // returned.
            data = it.copy()
        }
        original = toInt()
    }

    override fun save() {
        preferences.availabilityFilterData = data
        original = toInt()
    }

    /**
     * The selected days as a comma separated string, or null if none are selected.
     */
    fun toCommaSeparatedString(): String? {
        val s: String
        // Available-now ignores the weekday and December flags and sends only today's name.
        if (data.availNow) {
            val daysOfWeek = DateFormatSymbols(Locale.ENGLISH)
                    .shortWeekdays
            // shortWeekdays is indexed by the Calendar day constants, so on a Tuesday DAY_OF_WEEK
            // is 3 and the entry "Tue" is lowered to "tue".
            val day = daysOfWeek[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)].lowercase()
            s = day
        } else {
            // Every chosen day keeps a trailing comma, so Monday and Friday give "mon,fri,". If
            // nothing is chosen the string is empty, and null is returned.
            s = toString(data.mon, "mon") +
                    toString(data.tue, "tue") +
                    toString(data.wed, "wed") +
                    toString(data.thu, "thu") +
                    toString(data.fri, "fri") +
                    toString(data.sat, "sat") +
                    toString(data.sun, "sun")
        }
        return if (s.isEmpty()) null else s
    }

    /**
     * Labels of the selected options.
     */
    val selected: List<String>
        get() {
            // Labels follow a fixed order and use the raw available-now flag, unlike the
            // availableNow getter.
            val seleccted: MutableList<String> = ArrayList()
            if (data.availNow) {
                seleccted.add("available today")
            }
            if (data.mon) {
                seleccted.add("monday")
            }
            if (data.tue) {
                seleccted.add("tuesday")
            }
            if (data.wed) {
                seleccted.add("wednesday")
            }
            if (data.thu) {
                seleccted.add("thursday")
            }
            if (data.fri) {
                seleccted.add("friday")
            }
            if (data.sat) {
                seleccted.add("saturday")
            }
            if (data.sun) {
                seleccted.add("sunday")
            }
            if (data.december) {
                seleccted.add("all of december")
            }
            return seleccted
        }

    private fun toString(enabled: Boolean, s: String): String {
        return if (enabled) "$s," else ""
    }

    data class Bean(var availNow: Boolean = false,
                    var mon: Boolean = false,
                    var tue: Boolean = false,
                    var wed: Boolean = false,
                    var thu: Boolean = false,
                    var fri: Boolean = false,
                    var sat: Boolean = false,
                    var sun: Boolean = false,
                    var december: Boolean = false)
}
