/*
 * A singleton usable wherever a (String) -> Boolean predicate is expected.
 */
package app.preview

/**
 * WebView loopback URL 판정 — [isLoopbackPreviewUrl]에 위임한다.
 */
object LoopbackUrlCheck : (String) -> Boolean {
    override fun invoke(url: String): Boolean = isLoopbackPreviewUrl(url)
}
