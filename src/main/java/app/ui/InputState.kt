package app.ui

/** The chat screen's message host (NotifyMessageAction shows its notices there): the snackbar host state. */
typealias InputState = androidx.compose.material3.SnackbarHostState
