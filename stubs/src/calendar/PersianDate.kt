/*
 * Stand-in for the Persian-calendar library class the age calculator names (no registry serves it
 * under this name): a Jalali date whose fields are kept as given, converted to time by the served
 * ir.huri:JalaliCalendar.
 */
package calendar

import ir.huri.jcal.JalaliCalendar

class PersianDate {
    private val created = System.currentTimeMillis()
    private var changed = false
    var year: Int
    /** 1 (Farvardin) to 12 (Esfand). */
    var month: Int
    var day: Int

    /** Today. */
    init {
        val today = JalaliCalendar()
        year = today.year
        month = today.month
        day = today.day
    }

    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
        changed = true
    }

    /** The moment of creation until a date is set, then the start of that day. */
    val timeInMillis: Long
        get() = if (!changed) created else JalaliCalendar(year, month, day).toGregorian().timeInMillis
}
