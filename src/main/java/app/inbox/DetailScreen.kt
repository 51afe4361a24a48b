/*
 * The settings-agent-antigravity route: install, update or remove Antigravity with the install's
 * progress, the permission mode of its chats, and the sign-in code flow. Called from lowered route
 * code with its composer.
 */
package app.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.chat2.ScreenAction
import app.chat2.ScreenCallback
import app.chat2.ScreenHandler
import app.chat2.ScreenListener
import app.compose.composeCall
import app.runtime2.BoundMethodRef
import app.runtime2.InstallProgressLabel
import app.runtime2.InstallingProgress
import app.runtime2.PermissionMode
import app.runtime2.ScreenData
import app.theme.SpacingDefaults
import com.dalvaro.andcode.R

/**
 * Holds the Antigravity settings body twice: render is for callers that pass a Composer and
 * changed flags themselves, and Content is the plain composable that draws it.
 */
object DetailScreen {
    /**
     * Forwards the state and all eleven callbacks to Content in the same order, handing composer
     * and changed to composeCall.
     */
    fun render(
        state: ScreenData,
        onInstall: ScreenAction,
        onUpdate: BoundMethodRef,
        onSelectMode: ScreenCallback,
        onSignIn: ScreenHandler,
        onSubmitCode: ScreenListener,
        onCancelSignIn: ScreenHandler,
        onSignOut: ScreenHandler,
        onBack: () -> Any?,
        onOpenLink: (Any?) -> Any?,
        onOpenMcp: () -> Any?,
        onRemove: () -> Unit,
        composer: Composer,
        changed: Int,
        defaults: Int,
    ) = composeCall(composer, changed) {
        Content(state, onInstall, onUpdate, onSelectMode, onSignIn, onSubmitCode, onCancelSignIn, onSignOut, onBack, onOpenLink, onOpenMcp, onRemove)
    }

    @Composable
    fun Content(
        state: ScreenData,
        onInstall: ScreenAction,
        onUpdate: BoundMethodRef,
        onSelectMode: ScreenCallback,
        onSignIn: ScreenHandler,
        onSubmitCode: ScreenListener,
        onCancelSignIn: ScreenHandler,
        onSignOut: ScreenHandler,
        onBack: () -> Any?,
        onOpenLink: (Any?) -> Any?,
        onOpenMcp: () -> Any?,
        onRemove: () -> Unit,
    ) {
        // The typed code is kept only by remember, so it is cleared after a submit and lost once
        // this content leaves the composition.
        var code by remember { mutableStateOf("") }
        // Starts as null, so no radio button is marked until one is tapped; only taps made in this
        // composition mark an entry.
        var mode by remember { mutableStateOf<PermissionMode?>(null) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(SpacingDefaults.medium), verticalArrangement = Arrangement.spacedBy(SpacingDefaults.itemGap)) {
            TextButton(onClick = { onBack() }) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.antigravity_settings_title))
            // An install under way: isInstalling until it ends with its version (a label) or fails.
            val installing = state.isInstalling && state.progressState == app.runtime2.InstallProgressNone
            // An install or a removal in flight disables install, update and remove alike, so none
            // of them can start over another.
            val busy = state.isInstalling || state.removal.removing
            Row(horizontalArrangement = Arrangement.spacedBy(SpacingDefaults.small)) {
                TextButton(onClick = onInstall, enabled = !busy) { Text(stringResource(R.string.antigravity_install)) }
                TextButton(onClick = onUpdate, enabled = !busy) { Text(stringResource(R.string.antigravity_update)) }
                TextButton(onClick = onRemove, enabled = !busy) { Text(stringResource(R.string.antigravity_remove)) }
            }
            // The label is shown whenever set, alongside any of the progress lines below.
            state.progressLabel?.let { Text(it) }
            if (installing) {
                val fraction = state.progress?.progress
                // toInt truncates, so 0.999 shows 99 and 100 appears only at a fraction of exactly
                // 1.
                Text(stringResource(R.string.antigravity_installing, ((fraction ?: 0f) * 100).toInt()))
                LinearProgressIndicator(progress = { fraction ?: 0f })
            }
            // A step, a label or a failure each get one line. A failure with a null message shows
            // empty text in its template, and any other state draws nothing.
            when (val progress = state.progressState) {
                is InstallingProgress -> {
                    Text(progress.step)
                    // A known fraction gives a determinate bar, a null one the indeterminate bar.
                    progress.progress?.let { fraction -> LinearProgressIndicator(progress = { fraction }) } ?: LinearProgressIndicator()
                }
                is InstallProgressLabel -> Text(progress.label)
                is app.runtime2.Failed -> Text(stringResource(R.string.antigravity_install_failed, progress.message.orEmpty()))
                else -> Unit
            }
            // A removal error is shown whatever the install state.
            state.removal.error?.let { Text(it) }
            PermissionMode.entries.forEach { entry ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A tap marks the entry here first, then reports it through onSelectMode;
                    // tapping the already marked entry reports it again.
                    RadioButton(entry == mode, { mode = entry; onSelectMode(entry) })
                    Text(entry.wireName)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(SpacingDefaults.small)) {
                // Sign-in and sign-out have no enabled check, so they work during an install or
                // removal.
                TextButton(onClick = onSignIn) { Text(stringResource(R.string.antigravity_sign_in)) }
                TextButton(onClick = onSignOut) { Text(stringResource(R.string.antigravity_sign_out)) }
            }
            OutlinedTextField(code, { code = it }, label = { Text(stringResource(R.string.antigravity_code)) })
            Row(horizontalArrangement = Arrangement.spacedBy(SpacingDefaults.small)) {
                // The code is trimmed before it is sent, so surrounding spaces or newlines are
                // dropped, and then the field is cleared. A field holding only whitespace keeps
                // the button off.
                TextButton(onClick = { onSubmitCode(code.trim()); code = "" }, enabled = code.isNotBlank()) { Text(stringResource(R.string.antigravity_submit_code)) }
                TextButton(onClick = onCancelSignIn) { Text(stringResource(R.string.cancel)) }
            }
            TextButton(onClick = { onOpenMcp() }) { Text(stringResource(R.string.antigravity_mcp)) }
        }
    }
}
