/*
 * Helpers shared under this name by the editor, the settings rows and Java callbacks: the reason
 * bytes cannot be saved as text, a Boolean state set from Java, and whether the runtime starts on its own.
 */
package app.inbox

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import app.session2.PendingEvent
import com.dalvaro.andcode.AndCodeApplication
import app.project.ErrorCode
import editing.editableTextError

object DocumentScreen {
    /** Null when bytes are editable UTF-8 text; else why not ([ErrorCode.BINARY]: a NUL byte or an invalid sequence). */
    @JvmStatic
    fun findBinaryError(bytes: ByteArray): ErrorCode? = editableTextError(bytes)

    @JvmStatic
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    // Runtime auto-start (startup/RuntimeAutoStartInitializer, RuntimeAutoStartReceiver)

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

    // Local runtime lifecycle: LocalRuntimeStopper

    /**
     * Stops the local runtime with the idle-stop flag set while [stop] runs, then stops the service
     * through [stopService] when [isCurrentStart] says no newer start command came in meanwhile.
     */
    suspend fun withStopCallbacks(
        setIdleStopInProgress: (Boolean) -> Unit,
        stop: suspend () -> Unit,
        stopService: () -> Any?,
        isCurrentStart: () -> Any?,
    ) {
        setIdleStopInProgress(true)
        try {
            stop()
        } finally {
            setIdleStopInProgress(false)
        }
        if (isCurrentStart() == true) stopService()
    }

    // Wake word: starting the listener

    /**
     * Starts the wake-word listener for [language] as a foreground service. False when it can't: from Android 13 the
     * app may not post its notification without the permission.
     */
    @JvmStatic
    fun startWakeWordService(context: android.content.Context, language: String?): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= 33 && androidx.core.content.ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return false
        val intent = android.content.Intent(context, app.wakeword.WakeWordService::class.java)
            .putExtra(app.wakeword.WakeWordService.EXTRA_LANGUAGE, language)
        return runCatching { androidx.core.content.ContextCompat.startForegroundService(context, intent) }.isSuccess
    }
}
