/*
 * The parts ModelListingContinuation hands the model-list collection under the names it calls
 * them by: the collector (ModelListFetcher), the CLI's fixed stream-JSON arguments, the request
 * writer (one control_request line on the CLI's stdin) and the teardown that ends the CLI's input
 * once the requests are sent (ProcessCloseOrWaitAction kind 0).
 */
package app.runtime2

/** Collects the list_models replies of one CLI process. */
internal typealias ModelListCollector = ModelListFetcher

/** The CLI's fixed arguments and option lists. */
typealias ClaudeCodeConstants = ModelListParser

/** Writes one request line to [process]'s stdin. */
internal class ModelListCommand(private val process: Process) : ListModelsRequest {
    override fun invoke(line: String) {
        val output = process.outputStream
        output.write((line + "\n").toByteArray(Charsets.UTF_8))
        output.flush()
    }
}

/** Closes [process]'s stdin, so the CLI ends once it has answered. */
internal fun ModelListTeardown(process: Process) = ProcessCloseOrWaitAction(process, 0)
