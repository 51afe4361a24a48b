/*
 * The environment of the local OpenCode server in proot, and the pid of a launched process.
 */
package app.runtime

import java.io.File

/**
 * Later entries win: the proot context's variables, then the fixed shell values, then [extra]
 * (user-supplied variables), then the server password, so the password can't be overridden.
 * [debug] turns OpenCode's log level up to DEBUG.
 */
fun buildEnvironment(
    base: Map<String, String>,
    tmpDir: File,
    extra: Map<String, String>,
    password: String,
    debug: Boolean,
): Map<String, String> = buildMap {
    putAll(base)
    putAll(prootShellValues(tmpDir))
    put("OPENCODE_DISABLE_AUTOUPDATE", "true")
    if (debug) put("OPENCODE_LOG_LEVEL", "DEBUG")
    putAll(extra)
    put("OPENCODE_SERVER_PASSWORD", password)
}

/** The fixed shell values of every command run in proot, [tmpDir] being proot's own temp folder. */
fun prootShellValues(tmpDir: File): Map<String, String> = mapOf(
    "PROOT_TMP_DIR" to tmpDir.absolutePath,
    "HOME" to "/root",
    "LANG" to "C.UTF-8",
    "TERM" to "xterm-256color",
    "PATH" to "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin",
    "SSL_CERT_FILE" to "/etc/ssl/certs/ca-certificates.crt",
)

/** The process id, or null where the platform can't tell it. */
fun pidOf(process: Process): Long? = runCatching { process.pid() }.getOrNull()
