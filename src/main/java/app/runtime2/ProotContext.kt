/*
 * How to run proot on this device: the proot executable (from the app's native libraries) and the
 * environment it needs (loader, temporary directory, library path), which every proot command
 * line of the runtime starts from.
 */
package app.runtime2

import java.io.File

class ProotContext(val prootExecutable: File, private val variables: Map<String, String>) {
    fun environment(): Map<String, String> = variables
}
