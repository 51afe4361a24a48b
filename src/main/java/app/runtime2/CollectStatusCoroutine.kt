/*
 * Collects the service's status flow, handing each value to a registry-bound ChatUpdateAction;
 * never returns normally.
 */
package app.runtime2

import app.bridge.ChatUpdateAction

private suspend fun collectStatusCoroutine(registry: ProviderRegistry): Nothing {
    registry.service.status.collect(ChatUpdateAction(14, registry))
}
