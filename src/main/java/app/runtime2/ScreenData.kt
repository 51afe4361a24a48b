package app.runtime2

/** The Antigravity settings route's data: the controller's state, as the graph's holder carries it. */
typealias ScreenData = AntigravityControllerState

/** The Antigravity settings' update action (a bound reference to the controller's update). */
typealias BoundMethodRef = () -> Unit
