/*
 * How much a local agent may do without asking: the mode the settings pick, that each session
 * record keeps (Claude Code by its wire name, Antigravity by its enum name), and that the agent's
 * command line receives.
 */
package app.runtime2

/** Permission mode of the local Claude Code and Antigravity sessions. */
enum class PermissionMode(
    /** The value written to the permission-mode files and to the Claude session records. */
    val wireName: String,
    /** The flags that give this mode to the `agy` command line. */
    val cliArgs: List<String>,
) {
    DEFAULT("default", emptyList()),
    PLAN("plan", listOf("--approval-mode", "plan")),
    FULL_ACCESS("bypassPermissions", listOf("--dangerously-skip-permissions")),
    ;

    /** The key the mode is stored under: its wire name. */
    val key: String get() = wireName

    /** The value of the ACP session's "mode" config option (AcpClient.applySessionModel): the wire name. */
    val mode: String get() = wireName

    companion object {
        /** The mode saved as [value], by wire name or enum name; [DEFAULT] for null or unknown. */
        fun fromValue(value: String?): PermissionMode =
            entries.firstOrNull { it.wireName == value || it.name == value } ?: DEFAULT

        /** [fromValue] under the name the prompt uses. */
        fun findStateByValue(value: String?): PermissionMode = fromValue(value)
    }
}

/** The same mode under the names the Claude Code and Antigravity files use. */
typealias ClaudePermissionMode = PermissionMode
typealias ClaudeCodePermissionMode = PermissionMode
typealias AgyPermissionMode = PermissionMode
/** The Antigravity session's mode as the ACP client, the chat and the settings dispatchers pass it. */
typealias UsageEntry = PermissionMode

/** The mode by enum name (namedOptionOf) and by wire name (keyedOptionOf, whose key is the wire name). */
typealias NamedOption = PermissionMode
typealias KeyedOption = PermissionMode
