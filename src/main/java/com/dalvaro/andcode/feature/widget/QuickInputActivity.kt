/*
 * The home-screen widget's quick-input screen. ListenerAdapter reports a launch to it: on success
 * it toasts that the chat was launched and closes; on failure it toasts the error and stays open.
 */
package com.dalvaro.andcode.feature.widget

import androidx.activity.ComponentActivity

class QuickInputActivity : ComponentActivity()
