/*
 * The provider sign-in dialog's callbacks, handed as one value to the screens that show it.
 */
package app.settings

import com.dalvaro.andcode.core.api.ProviderAuthMethod

data class ProviderAuthActions(
    val open: (providerId: String, providerName: String, methods: List<ProviderAuthMethod>) -> Unit,
    val selectMethod: (index: Int) -> Unit,
    val updateApiKey: (value: String) -> Unit,
    val submit: () -> Unit,
    val dismiss: () -> Unit,
    val openUrl: (url: String) -> Unit,
)
