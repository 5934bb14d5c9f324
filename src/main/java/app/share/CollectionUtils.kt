/*
 * Returns the size raised to at least amount: two items with amount 5 give 5.
 */
package app.share

internal fun <E> Collection<E>.countWithMinimum(amount: Int): Int {
  return size.coerceAtLeast(amount)
}
