/*
 * Holds a page level, starting at 1, that rowLimit multiplies by factor to get a growing row
 * count; isFirstLevel tells the first page from later ones.
 */
package app.data.repository

import app.core.repository.BaseRepository

abstract class PagedRequirements(private val factor: Int) : BaseRepository.Requirements {
    var level = 1

    /**
     * Example: factor 200 at level 3 gives 600; levels 0 and 1 give 200.
     */
    fun rowLimit(): Int {
        // A level of 0 is treated as level 1
        return (if (level == 0) level + 1 else level) * factor
    }

    fun isFirstLevel(): Boolean {
        return level == 1
    }

    companion object
}
