/*
 * Builds one LocalRuntimeDiagnostics snapshot from the application's diagnostics collector, which
 * is the receiver for the whole body. The runtime state decides whether tools are executed and
 * which of version and port are reported. Disk usage, free space, the log tail and restart data
 * are gathered whatever the state. Because it walks directories and runs tools,
 * LaunchDiagnosticsJob calls it on the IO dispatcher.
 */
package app.settings2

import app.actions.DispatchingAction
import app.runtime.RuntimeErrorEvent
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStoppingEvent
import app.runtime2.DirectoryWalker
import app.runtime2.LocalRuntimeDiagnostics
import app.runtime2.ProcessScanFunction
import app.runtime2.RuntimeDiagnosticsCollector
import app.runtime2.RuntimeToolCheck
import app.runtime2.SortComparator
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import java.nio.file.Files
import kotlin.jvm.internal.Ref

class DiagnosticsSnapshotJob(val application: AndCodeApplication) {
  suspend fun collect(): LocalRuntimeDiagnostics = with(application.localRuntimeDiagnosticsCollector) {
    val state = stateProvider()
    // Tools are probed only when the runtime is not stopped, and a failed runtime is probed only
    // if checkAlive returns true; a stopped state marks every tool unavailable without running
    // any.
    val checkToolAvailability = state !is RuntimeStoppedEvent && (
      state !is RuntimeFailedEvent ||
        checkAlive()
      )
    // Optional tools are appended only when includeTools returns true; otherwise null.orEmpty()
    // adds nothing.
    val tools = RuntimeDiagnosticsCollector.coreTools +
      (if (includeTools()) RuntimeDiagnosticsCollector.optionalTools else null).orEmpty()
    val messages = messages
    val checks = tools.map { tool ->
      if (!checkToolAvailability) {
        RuntimeToolCheck(tool.id, toolPath(tool), false, messages.unavailable())
      } else {
        // Any exception from runTool becomes an unavailable check whose detail is the exception
        // message, or unknownError when that message is null or blank.
        runCatching {
          runTool(tool)
        }.map { result ->
          RuntimeToolCheck(
            id = tool.id,
            label = toolPath(tool),
            detail = result.output.trim().ifBlank {
              // Blank output falls back to an exit-code message: exit 0 gives okDetail, while exit
              // 127 with empty output gives exitDetail(127) and available false.
              if (result.exitCode == 0) {
                messages.okDetail()
              } else {
                messages.exitDetail(result.exitCode)
              }
            },
            available = result.exitCode == 0,
          )
        }.getOrElse { error ->
          RuntimeToolCheck(
            id = tool.id,
            label = toolPath(tool),
            detail = error.message?.takeIf(String::isNotBlank) ?: messages.unknownError(),
            available = false,
          )
        }
      }
    }
    val version = when (state) {
      is RuntimeReadyEvent -> state.version
      is RuntimeStartingEvent -> state.version
      is RuntimeStoppingEvent -> state.version
      is RuntimeErrorEvent -> state.version
      else -> null
    }
    // Port comes only from the ready, starting and error states; unlike version, a stopping state
    // reports no port.
    val port = when (state) {
      is RuntimeReadyEvent -> state.port
      is RuntimeStartingEvent -> state.port
      is RuntimeErrorEvent -> state.port
      else -> null
    }
    LocalRuntimeDiagnostics(
      status = state,
      version = version,
      abi = abi,
      port = port,
      runtimeBytes = if (installDir.isDirectory) {
        // The walker receives this counter, and its value after walkFileTree returns is the
        // reported size; a missing install directory reports 0.
        val total = Ref.LongRef()
        Files.walkFileTree(installDir.toPath(), DirectoryWalker(0, total))
        total.element
      } else {
        0L
      },
      freeBytes = freeBytesProvider().coerceAtLeast(0L),
      process = logSummaryProvider(),
      tools = checks,
      // Tail of the joined log files, limited to recentLogLimit characters.
      logTail = if (recentLogLimit == 0) {
        ""
      } else {
        // When listFiles returns null, as it can on an I/O error, the log is empty rather than
        // failing; with a limit of 4,000 and 10,000 joined characters, only the final 4,000 are
        // kept.
        val logsDir = File(installDir, "logs")
        if (logsDir.isDirectory) {
          (logsDir.listFiles() ?: emptyArray()).asSequence()
            .filter { ProcessScanFunction(7)(it) == true }
            .sortedWith(SortComparator(6))
            .joinToString("\n") { DispatchingAction(28, this)(it) as CharSequence }
            .takeLast(recentLogLimit)
        } else {
          ""
        }
      },
      collectedAtMillis = clockMillis(),
      restartCount = logSummaryProvider()?.restartCount ?: 0,
      lastExitCode = logSummaryProvider()?.lastExitCode,
      lastExitAtMillis = logSummaryProvider()?.lastExitAtMillis,
    )
  }
}
