/*
 * The environment of an agent CLI run in the proot sandbox.
 */
package app.sandbox

import app.drag.JsonLookup
import java.io.File

/**
 * The proot context's variables with the sandbox's shell values (JsonLookup.prootEnvironment; proot's temp folder
 * beside the workspace, where buildProotCommand also puts the bridge folder), HOME set to [homePath].
 */
fun buildSandboxEnvironment(base: Map<String, String>, workspaceDir: File, homePath: String): Map<String, String> {
    val tmpDir = File(workspaceDir.parentFile, "proot-tmp").apply { mkdirs() }
    return JsonLookup.prootEnvironment(base, tmpDir, null) + ("HOME" to homePath)
}
