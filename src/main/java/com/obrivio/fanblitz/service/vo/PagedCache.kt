/*
 * Shared contract for paged caches: reports whether another page follows.
 */
package com.obrivio.fanblitz.service.vo

interface PagedCache {
    val nextPageExists: Boolean
}
