/*
 * The provider sign-in part of the settings state, as SessionStateContinuation reads it: the auth
 * methods per provider, the provider whose methods are loading, the open sign-in and
 * custom-provider dialogs, the providers signed in here and the custom provider ids.
 */
package app.settings

import com.dalvaro.andcode.core.api.ProviderAuthMethod

internal data class AuthMethodsUiState(
    val methods: Map<String, List<ProviderAuthMethod>> = emptyMap(),
    val pendingProviderId: String? = null,
    val authDialog: ProviderAuthDialogState? = null,
    val customProviderDialog: CustomProviderDialogState? = null,
    val authenticatedProviderIds: Set<String> = emptySet(),
    val customProviderIds: Set<String> = emptySet(),
)
