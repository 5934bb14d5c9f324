/*
 * Gives the index just past last: 2..5 yields 6.
 */
package app.share

internal val IntRange.indexAfterLast get() = last + 1
