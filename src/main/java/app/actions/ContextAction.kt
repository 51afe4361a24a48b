/*
 * Platform actions that need only a Context, one-argument callbacks as their callers cast them. A value is opened as a
 * web address in the device's browser (inbox, archive, runtime and Antigravity settings screens). Without one, the
 * voice settings' kind 10 asks for the microphone permission: from an Activity through the system dialog, otherwise
 * on the app's settings page.
 */
package app.actions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import app.browser.openExternalUrl

class ContextAction(val context: Context, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (value != null) openExternalUrl(context, value.toString()) else if (kind == 10) requestMicrophone()
    }

    private fun requestMicrophone() {
        val activity = context as? Activity
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), kind)
        } else {
            runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
