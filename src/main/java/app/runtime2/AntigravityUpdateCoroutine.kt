/*
 * Applies an Antigravity update while holding the owner's exclusive "antigravity-update" runner.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.runAntigravityUpdate(owner: AntigravityController, tag: String) {
    // Captures the outer CoroutineScope so applyUpdate receives it from inside the runner's block.
    val scope = this
    // Runs the update under the "antigravity-update" key so only one runs at a time.
    owner.updateRunner.runExclusive("antigravity-update") {
        owner.applyUpdate(scope, tag)
    }
}
