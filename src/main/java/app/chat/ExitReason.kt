/*
 * Why the app's previous process ended, as ApplicationSupplier reads it from the platform's exit
 * history; an InterruptedRunNotice carries it next to the sessions whose runs it cut off.
 */
package app.chat

enum class ExitReason {
    CRASH,
    LOW_MEMORY,
    USER_STOPPED,
    KILLED_BY_SYSTEM,
    NOT_RESPONDING,
    OTHER,
}
