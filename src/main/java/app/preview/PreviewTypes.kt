/*
 * The preview panel's state (ActiveState or CollapsedState, each holding a UrlTarget) and the
 * commands a preview run can end in (PreviewAction, OpenUrlAction, HandoffAction). A preview URL
 * counts as loopback when its host is this device: localhost, a 127.x address, ::1 or 0.0.0.0.
 */
package app.preview

import java.net.URI

sealed interface PreviewState

sealed interface PreviewCommand

fun isLoopbackPreviewUrl(url: String): Boolean {
    val host = runCatching { URI(url.trim()).host }.getOrNull()?.lowercase()?.removeSurrounding("[", "]") ?: return false
    return host == "localhost" || host.endsWith(".localhost") || host.startsWith("127.") ||
        host == "::1" || host == "0:0:0:0:0:0:0:1" || host == "0.0.0.0"
}

fun isLocalPreviewUrl(url: String): Boolean = isLoopbackPreviewUrl(url)
