package com.dalvaro.andcode

import android.os.Bundle
import androidx.activity.ComponentActivity

/** The launcher activity: sets its content to the app's main screen. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // h-chat2 (host chain): the application as MainScreenContent and the app/dispatch coroutines reach it
    companion object {
        @JvmStatic
        fun getAndCodeApplication(activity: MainActivity): AndCodeApplication = activity.application as AndCodeApplication

        @JvmStatic
        fun appOf(activity: MainActivity): AndCodeApplication = getAndCodeApplication(activity)
    }
}
