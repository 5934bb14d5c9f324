// Stand-in for the date library behind util.Clock, util.DateOffsets and util.DateUtils2 (not served):
// the members the code calls, doing the date arithmetic with java.util.Calendar.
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
}

object DateUtils2 {
    fun minus(date: Date, offset: DateOffset): Date =
        Calendar.getInstance().apply { time = date; add(offset.calendarField, -offset.amount) }.time
}
