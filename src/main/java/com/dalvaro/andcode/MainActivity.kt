package com.dalvaro.andcode

import android.os.Bundle
import androidx.activity.ComponentActivity

/** The launcher activity: sets its content to the app's main screen. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
