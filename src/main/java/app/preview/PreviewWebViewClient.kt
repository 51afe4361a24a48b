/*
 * Forwards WebView events to constructor callbacks. A finished page reports progress 100, its URL
 * and back/forward availability, while resource requests go to an optional interceptor first.
 */
package app.preview

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class PreviewWebViewClient(
    private val requestInterceptor: ((Uri) -> WebResourceResponse?)?,
    private val progressCallback: (Int) -> Unit,
    private val pageStateCallback: (String, Boolean, Boolean) -> Unit,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        progressCallback(100)
        // A null url is reported as an empty string, and a null view reports false for both
        // navigation flags.
        pageStateCallback(url.orEmpty(), view?.canGoBack() == true, view?.canGoForward() == true)
    }

    /**
     * A missing interceptor, or one returning null, falls back to default handling.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        requestInterceptor?.invoke(request.url) ?: super.shouldInterceptRequest(view, request)
}
