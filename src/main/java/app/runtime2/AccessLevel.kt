/*
 * The access level the confirm dialog hands on (chat/StateActionDispatcher kind 3 clears the dialog's flag, then sends
 * FULL_ACCESS); the first commit names no other level.
 */
package app.runtime2

enum class AccessLevel { FULL_ACCESS }
