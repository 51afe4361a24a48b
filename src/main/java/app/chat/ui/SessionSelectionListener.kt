/*
 * Waits until the app is in the foreground (a Koin singleton, AppDefinitions case 11): the chat
 * view model's connection monitor and refresh loops call it before each round of network work, so
 * nothing polls the server while the app is in the background.
 */
package app.chat.ui

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Process
import kotlinx.coroutines.delay

class SessionSelectionListener(private val context: Context) : suspend () -> Unit {
    override suspend fun invoke() {
        while (!inForeground()) delay(POLL_MILLIS)
    }

    /** Visible or in front; without process information the app counts as in front. */
    private fun inForeground(): Boolean {
        val manager = context.getSystemService(ActivityManager::class.java) ?: return true
        val own = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() } ?: return true
        return own.importance <= RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    private companion object {
        const val POLL_MILLIS = 1_000L
    }
}
