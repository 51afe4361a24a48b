/*
 * Holds the custom provider dialog's form state. Every field defaults to empty, false or null.
 * isBusy is true while a submit or a model fetch is in progress.
 */
package app.settings

data class CustomProviderDialogState(
    val id: String = "",
    val name: String = "",
    val baseUrl: String = "",
    val models: String = "",
    val apiKey: String = "",
    val editing: Boolean = false,
    val hasStoredApiKey: Boolean = false,
    val isFetchingModels: Boolean = false,
    val fetchedModelCount: Int? = null,
    val fetchError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
) { val isBusy: Boolean get() = isSubmitting || isFetchingModels }
