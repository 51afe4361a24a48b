package app.dispatch2

/**
 * The model list fetched for one provider (ProjectActionsViewModel.modelList): its models, whether a
 * fetch runs, its error, the picker's search query, and the last event (a route to open) that the
 * chat route's effect handles once.
 */
data class ModelListState(
    val providerId: String? = null,
    val models: List<String>? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val event: String? = null,
    val query: String = "",
) {
    fun isLoading(): Boolean = loading
}
