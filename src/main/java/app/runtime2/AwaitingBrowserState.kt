/*
 * A chat state holding a detected URL and a transcript tail; toString prints both.
 */
package app.runtime2

internal data class AwaitingBrowserState(val url: String, val transcript: String) : ChatState {
    override fun toString(): String = "AwaitingBrowser(url=$url, transcript=$transcript)"
}
