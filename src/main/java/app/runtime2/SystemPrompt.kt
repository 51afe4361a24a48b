package app.runtime2

/** A system prompt waiting to be applied to the session that opens next. */
data class SystemPrompt(val text: String)
