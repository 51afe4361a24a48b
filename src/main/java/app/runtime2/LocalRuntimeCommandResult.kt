package app.runtime2

/** Exit code and captured output of a local runtime command. */
data class LocalRuntimeCommandResult(val exitCode: Int, val output: String)

/** The name the command runners and their callers use. */
typealias LocalCommandResult = LocalRuntimeCommandResult
