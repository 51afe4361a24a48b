/*
 * Holds the custom provider dialog's form state. Every field defaults to empty, false or null.
 * isBusy is true while a submit or a model fetch is in progress.
 */
package app.settings

data class CustomProviderDialogState(
    val providerId: String = "",
    val name: String = "",
    val baseUrl: String = "",
    val models: String = "",
    val apiKey: String = "",
    val editing: Boolean = false,
    // Whether the app keeps an API key for the provider.
    val isStored: Boolean = false,
    val isFetchingModels: Boolean = false,
    val fetchedModelCount: Int? = null,
    val fetchError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    // The last connection check of the base URL and key (cleared when either changes), and whether
    // the typed models were checked against the provider (cleared when they change).
    val testResult: String? = null,
    val modelsChecked: Boolean = false,
) { val isBusy: Boolean get() = isSubmitting || isFetchingModels }
