/*
 * Runs the workspace's startup commands inside the proot shell once a runtime is installed.
 * Commands come from a JSON config under the workspace. A missing or unparseable config does
 * nothing. Each non-blank command may carry a check command. That check runs first with a
 * 10-second limit, and a zero exit skips the command. The commands themselves are launched with
 * per-index log files and are not waited on.
 */
package app.runtime2

import app.drag.JsonLookup
import app.session.SessionCallback
import app.shared.ProcessFactory
import app.ui2.buildJson
import java.io.File
import java.util.concurrent.TimeUnit

class StartupCommandRunner(
  private val rootDir: File,
  private val commandTimeoutSeconds: () -> Any?,
) {
  private val workspaceDir = File(rootDir, "workspace")
  private val json = buildJson(ProcessScanFunction(24))
  private val commandTimeoutSeconds2 = 10L
  /**
   * 1024 * 1024 = 1,048,576 bytes, passed to prepareLogFile for each command log.
   */
  private val maxLogBytes = 1024 * 1024L
  private val processLauncher = SessionCallback(6, rootDir)

  private fun createProotEnvironment(installed: InstalledRuntime): Map<String, String> {
    val suite = installed.commandSuite
    val environment = suite.environment()
    // Built again for every launch, so commandTimeoutSeconds is read fresh each time.
    val prootTmp = File(rootDir, "proot-tmp").also { it.mkdirs() }
    return JsonLookup.prootEnvironment(environment, prootTmp, commandTimeoutSeconds.invoke())
  }

  fun runStartupCommands(installed: InstalledRuntime) {
    val configFile = File(workspaceDir, ".and-code/startup-commands.json")
    val config = if (!configFile.isFile) {
      null
    } else {
      runCatching {
        json.decodeFromString(StartupCommandsConfig.serializer(), configFile.readText())
      }.getOrNull()
    }
    val loadedConfig = config ?: return
    val logsDir = File(rootDir, "logs").also { it.mkdirs() }
    // The index is taken from the full list, so skipped entries keep their slot; the third entry
    // always logs to startup-command-2.log.
    loadedConfig.commands.forEachIndexed { index, startup ->
      val command = startup.command.trim()
      if (command.isEmpty()) {
        return@forEachIndexed
      }
      val checkCommand = startup.checkCommand?.takeUnless { it.isBlank() }
      if (checkCommand != null) {
        // The check writes to a temporary log that is deleted in the finally below, whatever the
        // outcome.
        val checkLog = File.createTempFile("startup-check-", ".log", File(rootDir, "logs").also { it.mkdirs() })
        val checkResult = runCatching {
          val suite = installed.commandSuite
          val rootfs = installed.rootfs
          val workspace = workspaceDir
          val prootArgs =
            ProcessFactory.shellCommand(suite, rootfs, workspace)
          val cmdArgs = arrayOf("-w", "/workspace", "/bin/sh", "-lc", checkCommand)

          processLauncher(
            prootArgs + listOf(*cmdArgs),
            createProotEnvironment(installed),
            checkLog,
          )
        }.getOrNull() as Process?
        // A successful check command means the startup command is not needed.
        val installAlready = try {
          checkResult?.let { p ->
            val completed = p.waitFor(
              commandTimeoutSeconds2,
              TimeUnit.SECONDS
            )
            // A check still running after 10 seconds is killed and counts as not installed.
            if (!completed) p.destroyForcibly()
            completed && p.exitValue() == 0
          } ?: false
        } catch (_: InterruptedException) {
          // The interrupt flag is restored so callers can still see it; the check process is
          // killed and the command runs.
          Thread.currentThread().interrupt()
          checkResult?.destroyForcibly()
          false
        } finally {
          checkLog.delete()
        }
        if (installAlready) {
          return@forEachIndexed
        }
      }
      val logFile = File(logsDir, "startup-command-${index}.log")
      JsonLookup.prepareLogFile(logFile, maxLogBytes)
      // Launch failures are swallowed, so one bad command does not stop the ones after it.
      runCatching {
        val suite = installed.commandSuite
        val rootfs = installed.rootfs
        val workspace = workspaceDir
        val prootArgs =
          ProcessFactory.shellCommand(suite, rootfs, workspace)
        val cmdArgs = arrayOf("-w", "/workspace", "/bin/sh", "-lc", command)

        processLauncher(
          prootArgs + listOf(*cmdArgs),
          createProotEnvironment(installed),
          logFile,
        )
      }
    }
  }

}
