/*
 * Suspends while the holder's source fetches the key, returning the result untyped.
 */
package app.runtime2

private suspend fun fetchCoroutine(service: SessionHolder, key: String): Any? {
    return service.source.fetch(key)
}
