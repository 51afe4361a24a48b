/*
 * Groups the Claude settings callbacks in one value; compared with the Antigravity set, it adds
 * system-prompt selection, preset saving and deletion, and refresh.
 */
package app.settings2

import app.runtime2.PermissionMode

data class ClaudeSettingsActions(
  val onInstall: () -> Unit,
  val onUpdate: () -> Unit,
  val onSelectPermissionMode: (PermissionMode) -> Unit,
  val onSignIn: () -> Unit,
  val onSubmitCode: (String) -> Unit,
  val onCancelSignIn: () -> Unit,
  val onSignOut: () -> Unit,
  val onSelectSystemPrompt: (String) -> Unit,
  val onSaveSystemPromptPreset: (String, String, String?) -> Unit,
  val onDeleteSystemPromptPreset: (String) -> Unit,
  val onRefresh: () -> Unit,
  val onRemove: () -> Unit,
)
