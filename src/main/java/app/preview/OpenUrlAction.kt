/*
 * A PreviewCommand carrying a URL to open, printed as Open(url=...).
 */
package app.preview

/** [url]을 여는 명령. */
data class OpenUrlAction(val url: String) : PreviewCommand {
    override fun toString(): String = "Open(url=$url)"
}
