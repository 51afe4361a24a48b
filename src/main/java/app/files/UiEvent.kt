/*
 * The UI events that HapticHelper plays as haptic feedback.
 */
package app.files

enum class UiEvent {
    CONFIRM,
    REJECT,
    LONG_PRESS,
    TICK,
}
