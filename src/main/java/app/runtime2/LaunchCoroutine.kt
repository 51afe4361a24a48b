/*
 * Suspends until AntigravityManager.pollSessionParts returns, passing owner, name, part and
 * directory unchanged.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodePart

private suspend fun launchCoroutine(owner: AntigravityManager, name: String, part: OpenCodePart, directory: String) {
    owner.pollSessionParts(name, part, directory)
}
