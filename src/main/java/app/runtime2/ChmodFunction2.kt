/*
 * Sets permission bits on a file's absolute path via Os.chmod; the companion holds one shared
 * instance.
 */
package app.runtime2

import android.system.Os
import java.io.File

internal class ChmodFunction2 : Function2<File, Int, Unit> {
    override fun invoke(file: File, mode: Int) {
        Os.chmod(file.absolutePath, mode)
    }

    companion object {
        val chmodFunction = ChmodFunction2()
    }
}
