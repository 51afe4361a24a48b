package app.browser

import android.content.Context

/** Opens the app's account web pages in the device's browser. */
object WebPages {
    fun open(context: Context, url: String) {
        openExternalUrl(context, url)
    }
}
