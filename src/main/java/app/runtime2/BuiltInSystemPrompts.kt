package app.runtime2

/** The presets that ship with the app; the prompt store lists them before the saved ones. None are defined. */
val builtInSystemPrompts: List<SystemPromptPreset> = emptyList()
