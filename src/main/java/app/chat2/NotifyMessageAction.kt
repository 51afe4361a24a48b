/*
 * Resolves a localized string from the app resources on every call and passes it to an
 * InputState's showMessage from within the suspending invoke.
 */
package app.chat2

import android.content.Context
import app.ui.InputState
import com.dalvaro.andcode.R

/**
 * Shows the collaboration-unavailable message through [notifier].
 */
class NotifyMessageAction(
    private val notifier: InputState,
    private val context: Context,
) {

    suspend operator fun invoke() {
        val message = context.getString(R.string.android_chat_parity_collaboration_unavailable)
        notifier.showMessage(message)
    }
}
