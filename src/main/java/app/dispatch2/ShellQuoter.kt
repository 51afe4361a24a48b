package app.dispatch2

/** Builds the shell line that runs an action's command inside its project directory. */
internal object ShellQuoter {
    /** `cd '<directory>' && <command>`; the directory is single-quoted, so spaces and `$` stay literal. */
    fun renderCommand(command: String, directory: String): String = "cd ${quote(directory)} && $command"

    fun quote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
}
