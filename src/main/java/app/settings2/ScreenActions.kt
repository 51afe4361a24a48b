package app.settings2

/** The Antigravity action group under the name and field names the settings-agent-antigravity route reads. */
typealias ScreenActions = AntigravitySettingsActions

val ScreenActions.startAction: () -> Unit get() = onInstall
val ScreenActions.reference: () -> Unit get() = onUpdate
val ScreenActions.callback: Function1<*, Unit> get() = onSelectPermissionMode
val ScreenActions.firstHandler: () -> Unit get() = onSignIn
val ScreenActions.listener: (String) -> Unit get() = onSubmitCode
val ScreenActions.secondHandler: () -> Unit get() = onCancelSignIn
val ScreenActions.thirdHandler: () -> Unit get() = onSignOut
val ScreenActions.extra: () -> Unit get() = onRemove
