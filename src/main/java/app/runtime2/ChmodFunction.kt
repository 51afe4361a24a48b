/*
 * Sets a file's permission mode with Android's Os.chmod and exposes it as a function value.
 */
package app.runtime2

import android.system.Os
import java.io.File

private fun chmodWithAndroidOs(file: File, mode: Int) {
    Os.chmod(file.absolutePath, mode)
}

internal val chmodFunction: (File, Int) -> Unit = ::chmodWithAndroidOs
