/*
 * Runs one of three preset actions chosen by an integer case. Each action updates the shared
 * pending state and either deletes a record file or opens a system settings screen.
 */
package app.chat2

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import records.RecordFiles

/** Shared action: [caseIndex] 0 deletes the record file, 1 and others open a system settings screen. */
class SettingsAction(
    private val pendingState: MutableState<Any?>,
    private val context: android.content.Context,
    private val caseIndex: Int,
) : ()->Unit {

    /**
     * This constructor takes its arguments in the other order and always selects case 0, the
     * deletion.
     */
    constructor(context: Context, pendingState: MutableState<Any?>) : this(pendingState, context, 0)

    override fun invoke() {
        when (caseIndex) {
            0 -> {
                // Any failure during deletion is swallowed, and the state is cleared to null
                // either way.
                runCatching {
                    RecordFiles.file(context).delete()
                }
                pendingState.value = null
            }
            1 -> {
                // Pending is set to false before the launch, so it stays false even when
                // startActivity throws and the exception is discarded.
                pendingState.value = false
                runCatching {
                    context.startActivity(Intent("android.settings.ACCESSIBILITY_SETTINGS"))
                }
            }
            else -> {
                pendingState.value = false
                runCatching {
                    context.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
                }
            }
        }
    }
}
