/*
 * The app's last crash as the diagnostics report shows it, from the platform's record of this package's exits.
 */
package app.crash

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

/** The newest exit of this package when it was a crash: its time, reason and description; null otherwise or before API 30. */
fun lastCrashReport(context: Context): String? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
    val activityManager = context.getSystemService(ActivityManager::class.java) ?: return null
    val exit = runCatching { activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull() }
        .getOrNull() ?: return null
    val crashed = exit.reason == ApplicationExitInfo.REASON_CRASH || exit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
    if (!crashed) return null
    return "${java.util.Date(exit.timestamp)} (${if (exit.reason == ApplicationExitInfo.REASON_CRASH) "crash" else "native crash"})" +
        (exit.description?.let { "\n$it" } ?: "")
}
