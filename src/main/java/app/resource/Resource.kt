/*
 * Couples cached data with its fetch status so that one emission can drive a screen. onData and
 * onNoData split on whether a fetch has ever succeeded, so exactly one of them runs for a given
 * Resource.
 */
package app.resource

import java.util.Date

/**
 * What a repository's observe() emits: the cached data (null when the cache is empty), when it
 * was last fetched (null before the first successful fetch), and the latest fetch's state:
 * isFetching while it runs, isFetched once it succeeded, error when it failed.
 */
data class Resource<T>(
    val data: T?,
    val lastSuccessfulFetch: Date?,
    val isFetching: Boolean,
    val isFetched: Boolean,
    val error: Throwable?
) {
    /**
     * Runs once the cache has been fetched; isLoadingFirstTime is a fetch running with no data to
     * show yet.
     */
    fun onData(block: (data: T?, lastSuccessfulFetch: Date, isFetching: Boolean, isLoadingFirstTime: Boolean, error: Throwable?) -> Unit) {
        // Example: with lastSuccessfulFetch set, isFetching true and data null, isLoadingFirstTime
        // is true; with cached data it is false even while a refresh runs.
        lastSuccessfulFetch?.let { block(data, it, isFetching, isFetching && data == null, error) }
    }

    /**
     * Runs before the first successful fetch: while it runs, or after it failed.
     */
    fun onNoData(block: (isFetching: Boolean, error: Throwable?) -> Unit) {
        if (lastSuccessfulFetch == null) block(isFetching, error)
    }
}
