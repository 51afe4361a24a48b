/*
 * Groups the Antigravity settings callbacks: install, update, permission mode, the sign-in code
 * flow, sign-out and removal.
 */
package app.settings2

data class AntigravitySettingsActions(
  val onInstall: () -> Unit,
  val onUpdate: () -> Unit,
  val onSelectPermissionMode: (String) -> Unit,
  val onSignIn: () -> Unit,
  val onSubmitCode: (String) -> Unit,
  val onCancelSignIn: () -> Unit,
  val onSignOut: () -> Unit,
  val onRemove: () -> Unit,
)
