/*
 * Runs adb shell commands against the wireless debugging endpoint and offers helpers for
 * accessibility checks and main-thread execution. The loopback address comes from the endpoint
 * supplier, and runShell wraps each command so the adb connection is re-established first.
 * runOnMainThread lets background callers run work on the Android main thread and wait for its
 * result.
 */
package app.adb

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.actions.ActionLambda
import app.common.Strings
import app.dispatch.ApplicationSupplier
import app.dispatch.CaseDispatch
import app.runtime2.AdbEndpoint
import app.runtime2.LocalCommandResult
import app.runtime2.ShellRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class WirelessAdbController(
    private val context: Context,
    private val endpointSupplier: ApplicationSupplier,
    private val shellRunner: ShellRunner?,
    private val dispatch: CaseDispatch,
    private val action: ActionLambda,
) : ControlHost {
    private val clock: Function0<Long> = ClockFunction
    private val sleep: Function1<Number, Unit> = SleepFunction
    private val portCounter: AtomicInteger = AtomicInteger(41000)

    fun currentAddress(): String {
        // Fails unless the supplier yields an AdbEndpoint, so callers must pair and connect before
        // asking for an address.
        val endpoint = endpointSupplier.invoke() as? AdbEndpoint
            ?: error("Wireless ADB is not connected. Pair and connect Wireless Debugging in AndCode Settings first.")
        return "127.0.0.1:" + endpoint.port
    }

    fun runShell(
        timeoutMillis: Long,
        target: String,
        shellCommand: String,
    ): LocalCommandResult {
        val runner = shellRunner ?: error("ADB shell runner is unavailable")
        // The timeout is passed unchanged to the runner and covers the connect steps as well as
        // the command.
        return runner.execute(timeoutMillis, AdbCommands.wrapAdbCommand(target, shellCommand))
    }

    companion object {
        /**
         * Requires at least two dot-separated parts, each starting with a letter: "com.example"
         * matches, "example" does not.
         */
        private val packageNamePattern: Regex =
            Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

        fun requireAccessibility() {
            Strings.accept(AccessibilityStatus.service.get())
            if (AccessibilityStatus.service.get() != null) return
            error(
                "AndCode Accessibility Service is not enabled. Enable it in Android Settings -> Accessibility.",
            )
        }

        fun runOnMainThread(action: Function0<*>): Any? {
            // Running directly when already on the main thread avoids waiting on a latch that only
            // this thread could release.
            if (Looper.myLooper() == Looper.getMainLooper()) return action()

            val latch = CountDownLatch(1)
            val result = AtomicReference<Result<*>>()

            Handler(Looper.getMainLooper()).post(MainThreadTask(result, action, latch, 0))

            // Waits at most five seconds, then throws instead of blocking the caller indefinitely.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                error("timed out waiting for main thread")
            }

            // A failure stored by the main-thread task is rethrown here on the calling thread.
            return result.get().getOrThrow()
        }
    }
}
