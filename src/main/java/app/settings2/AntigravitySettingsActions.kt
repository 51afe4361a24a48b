/*
 * Groups the Antigravity settings callbacks: install, update, permission mode, the sign-in code
 * flow, sign-out and removal.
 */
package app.settings2

import app.runtime2.PermissionMode

data class AntigravitySettingsActions(
  val onInstall: () -> Unit,
  val onUpdate: () -> Unit,
  val onSelectPermissionMode: (PermissionMode) -> Unit,
  val onSignIn: () -> Unit,
  val onSubmitCode: (String) -> Unit,
  val onCancelSignIn: () -> Unit,
  val onSignOut: () -> Unit,
  val onRemove: () -> Unit,
)
