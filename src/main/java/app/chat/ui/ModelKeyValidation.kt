package app.chat.ui

/**
 * The settings' check of a "providerId/modelId" key (SettingsRegistry's model settings), under the
 * names the registry calls: ComposeUtils.validateModelId, null when both sides of the slash are non-blank.
 */
object PreviewCommand {
    fun validationError(key: String): String? = ComposeUtils.validateModelId(key)
}

/** The same check, under the names the registry's list settings call it by. */
typealias ModifierExtensions = PreviewCommand
typealias PendingEvent = PreviewCommand
