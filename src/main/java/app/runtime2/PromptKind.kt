/*
 * The kind of a pending tool prompt stored for a Claude Code session. Stored files carry it as a
 * string ("question", "elicitation", anything else a permission); PermissionSwitchMap sends
 * PERMISSION (ordinal 1) to the branch that tries a question first.
 */
package app.runtime2

enum class PromptKind { QUESTION, PERMISSION, ELICITATION }
