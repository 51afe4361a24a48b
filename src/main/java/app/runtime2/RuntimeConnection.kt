/*
 * The local runtime's update channel: the client that asks the release host for the published
 * runtime, and the runner over the installed runtime's files.
 */
package app.runtime2

class RuntimeConnection(
    val client: ConnectionClient,
    val runner: ModelListRunner,
)
