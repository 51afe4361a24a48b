/*
 * Applies debugging and viewport settings to any view passed in as a plain function, leaving
 * non-WebView views untouched.
 */
package app.preview

import android.view.View
import android.webkit.WebView

internal class WebViewSettingsApplier(
    private val debuggingEnabled: Boolean,
    private val wideViewport: Boolean,
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        if (view is WebView) {
            // The debugging flag is static and process-wide, so it is set on every call. Each
            // setting is written only when it differs, and overview mode follows the wide-viewport
            // flag.
            WebView.setWebContentsDebuggingEnabled(debuggingEnabled)
            if (view.settings.useWideViewPort != wideViewport) view.settings.useWideViewPort = wideViewport
            if (view.settings.loadWithOverviewMode != wideViewport) view.settings.loadWithOverviewMode = wideViewport
        }
    }
}
