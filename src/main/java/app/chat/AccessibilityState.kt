/*
 * What summarizeParts reads off a turn's parts: tool uses per kind (first-seen order), reasoning
 * parts, the first running or pending call and whether any call failed.
 */
package app.chat

data class AccessibilityState(
    val toolCounts: Map<ToolKind, Int>,
    val reasoningCount: Int,
    val activeTool: ToolCall?,
    val hasError: Boolean,
)
