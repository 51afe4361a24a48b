/*
 * The Claude Code CLI's command line and environment inside the local runtime's rootfs
 * (app.chat's buildClaudeCommand/buildClaudeEnv) under the parameter names the title generator
 * passes: the runtime, the host folder bound as the workspace, the workspace's guest path, the
 * CLI's arguments and whether it runs under a pseudo terminal; the proot temp folder's host folder
 * and the CLI's home folder in the rootfs.
 */
package command

import app.runtime2.InstalledRuntime
import java.io.File

internal fun buildClaudeCommand(auth: InstalledRuntime, cwd: File, workspaceLinuxPath: String, prompt: List<String>, resume: Boolean): List<String> =
    app.chat.buildClaudeCommand(auth, cwd, workspaceLinuxPath, prompt, resume)

/** [baseDir] is the home folder in the rootfs; the CLI sees it under its guest path. */
internal fun buildClaudeEnv(auth: InstalledRuntime, tmpDir: File, baseDir: File): Map<String, String> =
    app.chat.buildClaudeEnv(auth, tmpDir, "/" + baseDir.relativeTo(auth.rootfs).invariantSeparatorsPath)
