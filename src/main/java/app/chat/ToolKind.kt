/*
 * What a tool call does, as toToolKind reads it off the tool's name.
 */
package app.chat

enum class ToolKind { COMMAND, EDIT, READ, SUBAGENT, OTHER }
