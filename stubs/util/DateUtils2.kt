// Stand-in for the date library behind util.Clock, util.DateOffsets and util.DateUtils2 (not served):
// the members the code calls, doing the date arithmetic with java.util.Calendar. span is a week.
package util

import java.util.Calendar
import java.util.Date

interface Clock {
    fun now(): Date

    object SystemClock : Clock {
        override fun now() = Date()
    }
}

class DateOffset internal constructor(internal val calendarField: Int, internal val amount: Int)

object DateOffsets {
    fun minutes(minutes: Int) = DateOffset(Calendar.MINUTE, minutes)
    fun day(days: Int) = days(days)
    fun days(days: Int) = DateOffset(Calendar.DAY_OF_YEAR, days)
    fun span(weeks: Int) = DateOffset(Calendar.WEEK_OF_YEAR, weeks)
}

object DateUtils2 {
    private fun at(date: Date, change: Calendar.() -> Unit): Date = Calendar.getInstance().apply { time = date; change() }.time

    fun plus(date: Date, offset: DateOffset): Date = at(date) { add(offset.calendarField, offset.amount) }

    fun minus(date: Date, offset: DateOffset): Date = at(date) { add(offset.calendarField, -offset.amount) }

    fun startOfDay(date: Date): Date = at(date) { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }

    fun endOfDay(date: Date): Date = at(date) { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999) }
}
