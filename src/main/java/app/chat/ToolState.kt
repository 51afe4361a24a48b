/*
 * Run state of a tool call.
 */
package app.chat

enum class ToolState { PENDING, RUNNING, COMPLETED, ERROR }
