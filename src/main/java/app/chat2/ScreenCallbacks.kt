package app.chat2

import app.runtime2.PermissionMode

/** The Antigravity settings route's callbacks under the names its screen takes them by. */
typealias ScreenAction = () -> Unit
typealias ScreenCallback = (PermissionMode) -> Unit
typealias ScreenHandler = () -> Unit
typealias ScreenListener = (String) -> Unit
