/*
 * Installs the claude-code package into the guest rootfs with apk, through proot; failures throw
 * with the tail of logs/development-tools.log.
 */
package app.runtime2

@Suppress("UNUSED_PARAMETER")
fun AppSettings.install(request: InstallRequest) {
    environment.installDevelopmentTools(rootfs, proot(), listOf("claude-code"))
}
