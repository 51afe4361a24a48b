/*
 * The chat view model's wait for the foreground (AppDefinitions case 25, its awaitForeground), made
 * from the application in the shape of a suspend lambda, whose second argument (the lambda's
 * continuation) is null when it is built. It is the foreground wait of SessionSelectionListener.
 */
package app.di

import android.content.Context
import app.chat.ui.SessionSelectionListener

@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun SessionEvent(application: Context, completion: Any?): suspend () -> Unit = SessionSelectionListener(application)
