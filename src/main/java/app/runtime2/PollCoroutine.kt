/*
 * Delegates one polling step to the owner's fetchSnapshot, passing the delay through unchanged.
 */
package app.runtime2

internal suspend fun pollCoroutine(owner: SnapshotCache, delayMillis: Long) {
  owner.fetchSnapshot(delayMillis)
}
