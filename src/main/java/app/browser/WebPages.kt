package app.browser

import android.content.Context
import android.widget.Toast
import com.dalvaro.andcode.R

/** Opens the app's account web pages in the device's browser. */
object WebPages {
    fun open(context: Context, url: String) {
        if (!openExternalUrl(context, url)) {
            Toast.makeText(context, R.string.browser_open_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
