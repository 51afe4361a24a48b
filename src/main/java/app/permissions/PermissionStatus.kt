package app.permissions

/** Which of the device access grants the setup screen asks for are in place. */
data class PermissionStatus(
    val accessibility: Boolean = false,
    val notificationAccess: Boolean = false,
    val adb: Boolean = false,
)
