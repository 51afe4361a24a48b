package app.inbox

import android.content.ComponentName
import android.content.pm.PackageManager
import app.session2.PendingEvent
import com.dalvaro.andcode.AndCodeApplication

object DocumentScreen {
    // h-session: runtime auto-start (startup/RuntimeAutoStartInitializer, RuntimeAutoStartReceiver)

    /**
     * Whether [event] starts the local runtime: only when a runtime is installed, that is when
     * [metadataSnapshot] (the installer's installed metadata) gives a value.
     */
    fun shouldAutoStart(app: AndCodeApplication, event: PendingEvent, metadataSnapshot: () -> Any?): Boolean =
        when (event) {
            PendingEvent.BootOrPackageReplaced -> metadataSnapshot() != null
        }

    /**
     * Keeps the boot/update receiver enabled only while it has a runtime to start, so the device
     * does not wake the app on boot for nothing.
     */
    fun syncAutoStart(app: AndCodeApplication, metadataSnapshot: () -> Any?) {
        val enabled = shouldAutoStart(app, PendingEvent.BootOrPackageReplaced, metadataSnapshot)
        app.packageManager.setComponentEnabledSetting(
            ComponentName(app, "com.dalvaro.andcode.startup.RuntimeAutoStartReceiver"),
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
    }
}
