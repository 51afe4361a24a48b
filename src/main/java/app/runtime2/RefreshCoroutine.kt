/*
 * Refreshes providers through the registry's modelSwitchHub, passing null.
 */
package app.runtime2

private suspend fun refreshRegistry(owner: ProviderRegistry) =
    owner.modelSwitchHub.refreshProviders(null)
