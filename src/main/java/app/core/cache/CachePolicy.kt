/*
 * Decides whether a fetch time has outlived a freshness window.
 */
package app.core.cache

import java.util.Date

/**
 * How long a fetched cache stays fresh: amount of unit. Example: CachePolicy(10, MINUTES).
 */
class CachePolicy(private val amount: Int, private val unit: TimeUnit) {

    enum class TimeUnit(val millis: Long) { MINUTES(60_000), HOURS(3_600_000), DAYS(86_400_000) }

    /**
     * Strictly greater: with 10 MINUTES, 600,000 ms old is fresh, 600,001 ms is too old.
     */
    fun isTooOld(fetched: Date, now: Date = Date()): Boolean = now.time - fetched.time > amount * unit.millis
}
