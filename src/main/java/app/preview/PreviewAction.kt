/*
 * A PreviewCommand carrying a URL to preview, printed as Preview(url=...).
 */
package app.preview

/** [url]을 미리보기로 보여 주는 명령. */
data class PreviewAction(val url: String) : PreviewCommand {
    override fun toString(): String = "Preview(url=$url)"
}
