/*
 * Carries an exit code, output text and the server path (where the clone went) together as one immutable value.
 */
package app.runtime2

data class GitCloneResult(
    val exitCode: Int,
    val serverPath: String,
    val output: String,
)
