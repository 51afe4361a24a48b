/*
 * Handles a permission-answer broadcast. It checks the action, reads the session, request,
 * optional runtime and response extras, and maps the response string to a PermissionResponse. It
 * then hands them to PermissionAnswerAction on a shared background scope.
 */
package com.dalvaro.andcode.core.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.permission.PermissionAnswerAction
import app.permission.PermissionExceptionHandler
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.permission.PermissionResponse
class PermissionActionReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Shared by all receiver instances; SupervisorJob keeps one failed answer from cancelling
         * later ones.
         */
        private val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO + PermissionExceptionHandler(),
        )
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "com.example.andcode.PERMISSION_RESPONSE") return

        // A missing required extra drops the broadcast silently; only runtime_id may be null.
        val sessionId = intent.getStringExtra("session_id") ?: return
        val requestId = intent.getStringExtra("permission_id") ?: return
        val directory = intent.getStringExtra("runtime_id")
        val responseKey = intent.getStringExtra("permission_response") ?: return
        val remember = intent.getBooleanExtra("permission_remember", false)

        val response = PermissionResponse.entries.find { it.response == responseKey } ?: return
        val app = context.applicationContext as? AndCodeApplication ?: return

        // goAsync lets work continue after onReceive returns; the PendingResult goes to the action
        // with the other values.
        val pendingResult = goAsync()
        scope.launch(block = PermissionAnswerAction(directory, app, sessionId, requestId, response, remember, pendingResult))
    }
}
