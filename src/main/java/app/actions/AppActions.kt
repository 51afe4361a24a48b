/*
 * Maps an integer action code to one platform side effect or query, such as opening web or
 * settings pages, reading an APK asset, sizing a display, showing a toast or checking microphone
 * permission. A caller creates an instance for one code, invokes it like a function and casts the
 * Any result to the type that code yields.
 */
package app.actions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.browser.WebPages
import app.display.DisplaySpec
import app.browser.openExternalUrl
import app.state.readContextState

class AppActions(
    private val context: Context,
    private val action: Int
) : () -> Any {
    /** The settings page builds it with its navigation scope first, which the actions don't use. */
    constructor(scope: Any?, context: Context, action: Int) : this(context, action)

    /**
     * Code 3 returns an open asset stream that the caller must close, code 4 a DisplaySpec, code 6
     * whatever readContextState returns, and code 10 a Boolean. Every other code returns Unit,
     * including any unknown code, which falls through to the notification listener settings.
     */
    override fun invoke(): Any {
        when (action) {
            0 -> WebPages.open(context, "https://sample-host.example/akun/ai")
            1 -> WebPages.open(context, "https://sample-host.example/akun/ai?dari=sampleapp")
            // Settings launches run inside runCatching so a failed start does not throw, and the
            // failure is dropped.
            2 -> runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            3 -> return context.assets.open("agent-display/helper.apk")
            4 -> {
                val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // maximumWindowMetrics exists only from API 30, so older devices use the
                // displayMetrics pixel sizes.
                val bounds: Rect? = if (Build.VERSION.SDK_INT >= 30) {
                    manager.maximumWindowMetrics.bounds
                } else {
                    null
                }
                val displayMetrics = context.resources.displayMetrics
                val width = bounds?.width() ?: displayMetrics.widthPixels
                val height = bounds?.height() ?: displayMetrics.heightPixels
                val densityDpi = displayMetrics.densityDpi
                // For a 1080x2400 screen at 440 dpi, min is 1080, max is 2400 and density is 220,
                // giving DisplaySpec(1080, 2400, 220) in either orientation.
                val min = minOf(width, height)
                val max = maxOf(width, height)
                return DisplaySpec(
                    min.coerceIn(200, 4096),
                    max.coerceIn(200, 4096),
                    (densityDpi / 2).coerceIn(72, 640)
                )
            }
            5 -> Toast.makeText(context, 2131755194, Toast.LENGTH_SHORT).show()
            6 -> return readContextState(context)
            7 -> openExternalUrl(context, "https://code.example/sample-user/sample-repo")
            8 -> openExternalUrl(context, "https://code.example/sample-user/sample-repo/issues")
            9 -> openExternalUrl(context, "https://code.example/sample-user/sample-repo/blob/main/LICENSE")
            10 -> return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
            11 -> runCatching {
                context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            else -> runCatching {
                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        }
        return Unit
    }
}
