/*
 * Runs a composer-event check on the IO dispatcher, then shows a short toast whose text is chosen
 * by the check's boolean result.
 */
package app.chat

import com.dalvaro.andcode.R
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun showToast(context: android.content.Context, event: ComposerEvent) {
    val message = withContext(Dispatchers.IO) { context.checkToast(event) }
    Toast.makeText(context, if (message) R.string.toast_opened else R.string.toast_checked, Toast.LENGTH_SHORT).show()
}
