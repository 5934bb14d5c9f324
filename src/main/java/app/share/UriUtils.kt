/*
 * True when every given name is a query parameter; no names gives true.
 */
package app.share

import android.net.Uri

internal fun Uri.queryParameterNamesContains(vararg names: String): Boolean {
  return names.all { queryParameterNames.contains(it) }
}
