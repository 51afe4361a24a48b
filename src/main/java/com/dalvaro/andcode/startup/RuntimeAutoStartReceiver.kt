/*
 * Handles the boot-completed and package-replaced broadcasts. For either one it asks
 * DocumentScreen whether auto-start applies to a BootOrPackageReplaced event, given the installed
 * runtime metadata. If it does, it starts the runtime's foreground service through the application's launcher.
 */
package com.dalvaro.andcode.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.inbox.DocumentScreen
import app.session2.PendingEvent
import com.dalvaro.andcode.AndCodeApplication

class RuntimeAutoStartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == "android.intent.action.BOOT_COMPLETED" || action == "android.intent.action.MY_PACKAGE_REPLACED") {
            // The as? cast returns early when the application is not an AndCodeApplication, so the
            // broadcast is ignored instead of throwing.
            val app = context.applicationContext as? AndCodeApplication ?: return
            val event = PendingEvent.BootOrPackageReplaced
            val adbConnector = app.localRuntimeInstaller
            val shouldRun = DocumentScreen.shouldAutoStart(
                app = app,
                event = event,
                metadataSnapshot = adbConnector::installedMetadataSnapshot,
            )
            if (shouldRun) {
                app.localRuntimeLauncher.hasStartIntent()
            }
        }
    }
}
