/*
 * The files of the installed local runtime as its updater sees them: the OpenCode binary in the
 * rootfs (usr/local/bin) and the metadata files in the runtime directory, with the moves a
 * journaled update and its rollback are made of (workspace/TaskDispatcher kind 10,
 * LocalRuntimeManager.performUpdate and finishRollback).
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.json.Json
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit

class ModelListRunner(
    val runtimeDir: File,
    val abi: String,
) {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    val binaryDir: File get() = File(runtimeDir, "environment/rootfs/usr/local/bin")

    fun binaryFile(name: String): File = File(binaryDir, name)

    fun metadataFile(name: String): File = File(runtimeDir, name)

    fun ensureLayout() {
        check(binaryDir.isDirectory || binaryDir.mkdirs()) { "Cannot create ${binaryDir.path}" }
        check(runtimeDir.isDirectory || runtimeDir.mkdirs()) { "Cannot create ${runtimeDir.path}" }
    }

    /** The metadata stored under [name], or null when it is missing or unreadable. */
    fun readMetadata(name: String): LocalRuntimeMetadata? = runCatching {
        json.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile(name).readText())
    }.getOrNull()

    fun writeMetadata(name: String, metadata: LocalRuntimeMetadata) {
        writeAtomically(runtimeDir, name, json.encodeToString(LocalRuntimeMetadata.serializer(), metadata))
    }

    fun deleteFiles(vararg files: File) {
        files.forEach { check(!it.exists() || it.delete()) { "Cannot delete ${it.path}" } }
    }

    fun moveFile(from: File, to: File) {
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    }

    /** Exchanges the files at [current] and [incoming], passing through [swap]. */
    fun swapFile(current: File, incoming: File, swap: File) {
        moveFile(current, swap)
        moveFile(incoming, current)
        moveFile(swap, incoming)
    }

    /** The version `<binary> --version` prints (its last line), within 30 seconds. */
    fun versionProbe(binary: File): String {
        val process = ProcessBuilder(binary.absolutePath, "--version").redirectErrorStream(true).start()
        // stdout is read on a helper thread, so the 30 s limit holds even while the binary keeps it open.
        val output = ProcessUtils.readProcessOutput(process, 30_000L)
        check(output != null && process.waitFor(30, TimeUnit.SECONDS)) { "${binary.name} --version timed out" }
        return output.trim().lineSequence().lastOrNull().orEmpty()
    }
}
