/*
 * Puts the Codex binaries of a downloaded npm tarball into usr/local/bin of the rootfs: only the
 * files under package/vendor/<target triple>/bin/ whose names are binaryNames are written, each
 * inside the bin directory and executable for all users, and its CODEX_HOME, /root/.codex, is made.
 */
package app.runtime2

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.File

internal object CodexInstaller {
    val binaryNames: List<String> get() = CODEX_COMMANDS

    /** Copies the entry [tar] stands at to [name] in [binDirectory], refusing a path outside [rootPrefix]. */
    fun extractEntry(tar: TarArchiveInputStream, binDirectory: File, rootPrefix: String, name: String) {
        val target = File(binDirectory, name).canonicalFile
        check(target.path.startsWith(rootPrefix)) { "Codex tarball entry $name escapes usr/local/bin" }
        target.outputStream().use { tar.copyTo(it) }
    }

    /** The download sink: extracts the binaries of [result]'s target into its output rootfs. */
    fun install(result: DownloadResult) {
        val binDirectory = File(result.outputFile, "usr/local/bin").apply { mkdirs() }.canonicalFile
        val prefix = "package/vendor/${result.target}/bin/"
        val expected = binaryNames.toMutableSet()
        TarArchiveInputStream(GzipCompressorInputStream(result.tgzFile.inputStream().buffered())).use { tar ->
            var entry = tar.nextEntry
            while (entry != null && expected.isNotEmpty()) {
                val name = entry.name.removePrefix(prefix)
                if (entry.isFile && entry.name.startsWith(prefix) && expected.remove(name)) {
                    extractEntry(tar, binDirectory, binDirectory.path + File.separator, name)
                }
                entry = tar.nextEntry
            }
        }
        check(expected.isEmpty()) { "Codex tarball does not contain " + expected.joinToString { prefix + it } }
        binaryNames.forEach { File(binDirectory, it).setExecutable(true, false) }
        // The CLI refuses to start while the CODEX_HOME its launcher names (CodexLauncher) is missing.
        File(result.outputFile, "root/.codex").mkdirs()
    }
}
