/*
 * State of the hosting account (BangunWebProvider.modelsState): signed out, checking a key,
 * waiting for a device login, connected or failed.
 */
package app.actions

sealed interface LoadState {
    /** A device login has started and has no code yet. */
    data object Idle : LoadState

    companion object {
        fun Waiting(userCode: String, url: String): LoadState = app.actions.Waiting(userCode, url)

        fun Failed(message: String): LoadState = app.actions.Failed(message)
    }
}

/** No key is stored. */
data object SignedOutUser : LoadState

/** validateKey is checking a key. */
data object Checking : LoadState

typealias ConnectionState = LoadState

