/*
 * Collects a fresh diagnostics snapshot on the IO dispatcher, so its directory walks and tool runs
 * stay off the caller's thread.
 */
package app.settings2

import app.runtime2.LocalRuntimeDiagnostics
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LaunchDiagnosticsJob(val application: AndCodeApplication) {
  suspend operator fun invoke(): LocalRuntimeDiagnostics = withContext(Dispatchers.IO) {
    DiagnosticsSnapshotJob(application).collect()
  }
}
