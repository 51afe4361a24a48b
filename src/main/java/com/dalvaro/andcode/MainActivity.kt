package com.dalvaro.andcode

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/** The launcher activity: sets its content to the app's main screen. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The NavHost (MainNavHost.kt: PullRequestScreenContent over AppNavGraphBuilder) under the main screen's shell
        @Suppress("UNCHECKED_CAST")
        setContent {
            MainNavHost(this)
            (app.dispatch.MainScreenContent(this, 1) as @androidx.compose.runtime.Composable () -> Unit)()
        }
    }

    // Host chain: the application as MainScreenContent and the app/dispatch coroutines reach it
    companion object {
        @JvmStatic
        fun getAndCodeApplication(activity: MainActivity): AndCodeApplication = activity.application as AndCodeApplication

        @JvmStatic
        fun appOf(activity: MainActivity): AndCodeApplication = getAndCodeApplication(activity)
    }

    // Main screen shell, app/dispatch/MainScreenContent: the voice assistant bar's state, the
    // first star prompt's flag, and the system's assistant settings.
    val assistantActive: androidx.compose.runtime.MutableState<Boolean> = androidx.compose.runtime.mutableStateOf(false)
    val assistantStatus: androidx.compose.runtime.MutableState<assistant.AssistantStatus> =
        androidx.compose.runtime.mutableStateOf(assistant.AssistantStatus.IDLE)
    val firstPromptVisible: androidx.compose.runtime.MutableState<Boolean> = androidx.compose.runtime.mutableStateOf(false)

    fun openAssistantSettings() {
        startActivity(android.content.Intent(android.provider.Settings.ACTION_VOICE_INPUT_SETTINGS))
    }

    // app/runtime2 LocalRuntimeSyncCoroutine: the installed local runtime, null when none is installed
    fun localRuntime(): app.runtime2.InstalledRuntime? = appOf(this).localRuntimeInstaller.installedRuntime()
}
