/*
 * Why the local runtime may be started without the user asking: RuntimeAutoStartReceiver passes
 * BootOrPackageReplaced to DocumentScreen.shouldAutoStart.
 */
package app.session2

sealed interface PendingEvent {
    /** The device finished booting, or this app was updated in place. */
    object BootOrPackageReplaced : PendingEvent
}
