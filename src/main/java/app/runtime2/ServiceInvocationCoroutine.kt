/*
 * Runs a command on the session holder's process and returns whatever execute yields.
 */
package app.runtime2

internal suspend fun serviceInvocationCoroutine(target: SessionHolder, command: String) =
        target.process.execute(command)
