package app.runtime2

/** Login state while waiting for the browser: the URL to open and the terminal transcript. */
data class AwaitingBrowser(
    val url: String,
    val transcript: String,
) : LoginState
