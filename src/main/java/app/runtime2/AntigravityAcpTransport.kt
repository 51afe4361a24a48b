/*
 * Bundles a process-style input and output stream with liveness and close callbacks.
 */
package app.runtime2

import java.io.InputStream
import java.io.OutputStream

@Suppress("MatchingDeclarationName")
data class AntigravityAcpTransport(
    val input: InputStream,
    val output: OutputStream,
    val isAlive: () -> Boolean,
    val close: () -> Unit)
