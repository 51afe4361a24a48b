/*
 * The adb steps NsdRegistrar asks of its ShellRunner: whether adb has the device, connecting to the
 * device's wireless-debugging port on this machine, and disconnecting. adb runs through the runner,
 * inside the local runtime.
 */
package app.runtime2

/** True when `adb get-state` reports a device. */
internal fun ShellRunner.isRunning(): Boolean =
    run(10L, "adb get-state").let { it.exitCode == 0 && it.output.trim() == "device" }

/** Connects adb to [port] on this machine; throws with adb's output when it does not connect. */
internal fun ShellRunner.start(port: Int) {
    val result = execute(30L, "adb connect localhost:$port")
    check(result.exitCode == 0 && result.output.contains("connected", ignoreCase = true)) { result.output }
}

/** Drops adb's connections. */
internal fun ShellRunner.stop() {
    execute(10L, "adb disconnect")
}

/** Connects to the service announced as [name] on [port]: adb reaches it through the port. */
internal fun ShellRunner.register(name: String, port: Int) = start(port)
