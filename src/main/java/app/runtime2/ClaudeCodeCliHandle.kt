/*
 * The Claude Code CLI in the guest rootfs as the update job sees it: the installed version (apk's
 * database) and an upgrade of the claude-code package to the newest apk has.
 */
package app.runtime2

class ClaudeCodeCliHandle(private val settings: AppSettings) {
    fun probeVersion(): String? = settings.version()

    fun install() = settings.environment.installDevelopmentTools(settings.rootfs, settings.proot(), listOf("--upgrade", "claude-code"))
}
