/*
 * Installs the claude-code package into the guest rootfs with apk, through proot. An installed
 * CLI is kept unless the request asks for a reinstall; failures throw with the tail of
 * logs/development-tools.log.
 */
package app.runtime2

fun AppSettings.install(request: InstallRequest) {
    if (!request.reinstall && cliVersion() != null) return
    environment.installDevelopmentTools(rootfs, proot(), listOf("claude-code"))
}
