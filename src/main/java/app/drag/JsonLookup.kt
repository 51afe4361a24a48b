package app.drag

import app.runtime.prootShellValues
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Small lookups on parsed JSON. */
object JsonLookup {
    /** The string value of [key] in [element] when it is an object holding a JSON string there, else null. */
    @JvmStatic
    fun stringOrNull(element: JsonElement?, key: String): String? =
        ((element as? JsonObject)?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

    /** [serializer] that also reads and writes null. */
    @JvmStatic
    fun <T : Any> nullableOf(serializer: KSerializer<T>): KSerializer<T?> = serializer.nullable

    /**
     * The environment of a command run in proot: the proot context's variables, then the fixed
     * shell values, then GH_TOKEN when a GitHub token is saved (later entries win). [settings] is
     * the token itself or the saved settings (PreferenceStore.snapshot) that hold it.
     */
    @JvmStatic
    fun prootEnvironment(base: Map<String, String>, tmpDir: File, settings: Any?): Map<String, String> =
        buildMap {
            val githubToken = settings as? String ?: (settings as? Map<*, *>)?.get("github_token") as? String
            putAll(base)
            putAll(prootShellValues(tmpDir))
            githubToken?.takeIf { it.isNotBlank() }?.let { put("GH_TOKEN", it) }
        }

    /**
     * Readies [file] for output appended to it: its folder is made, and a log that has grown past
     * [maxBytes] starts again empty, so a command's log stays bounded across launches.
     */
    /**
     * The environment of a program run in proot from [workDir] (CodexLauncher): [base] with the fixed shell
     * values, the proot temp folder kept where [base] names it (else runtime/proot-tmp beside the workspace).
     */
    @JvmStatic
    fun processEnvironment(base: Map<String, String>, workDir: File): Map<String, String> =
        prootEnvironment(base, base["PROOT_TMP_DIR"]?.let(::File) ?: File(workDir.parentFile, "proot-tmp"), null)

    @JvmStatic
    fun prepareLogFile(file: File, maxBytes: Long) {
        file.parentFile?.mkdirs()
        if (file.length() > maxBytes) file.writeText("")
    }

    // runtime2 (process trees): the pid of a launched process and all pids below it.
    /** The process id, or null where the platform can't tell it. */
    @JvmStatic
    fun pidOf(process: Process): Long? = app.runtime.pidOf(process)

    /** Every descendant of [root], each after its own descendants (leaves first); [root] itself is not included. */
    @JvmStatic
    fun descendantPids(root: Long, childPids: (Long) -> Any?): List<Long> = buildList {
        fun visit(pid: Long) {
            @Suppress("UNCHECKED_CAST")
            (childPids(pid) as List<Long>).forEach { child ->
                visit(child)
                add(child)
            }
        }
        visit(root)
    }
}
