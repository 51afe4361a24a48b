/*
 * Whether a screen is in front (active), and what it asks of its host when it is not: to be left
 * (TaskDispatcher kind 2 sets LEAVE_SCREEN on an inactive screen).
 */
package app.workspace

class ScreenState(val active: Boolean)

enum class AntigravityAsset { LEAVE_SCREEN }
