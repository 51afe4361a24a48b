/*
 * What a Codex app-server approval request asks for: running a command, changing files, or granting
 * permissions (the request methods item/commandExecution, item/fileChange, item/permissions).
 */
package app.runtime2

enum class ApprovalKind { COMMAND, FILE_CHANGE, PERMISSIONS }
