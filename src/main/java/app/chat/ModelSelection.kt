package app.chat

/** A provider and model picked for the session; both null clears the selection. */
data class ModelSelection(val providerId: String?, val modelId: String?)
