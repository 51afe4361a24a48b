package com.dalvaro.andcode

import android.content.Context
import java.io.File

/**
 * The device's part of putting proot in place: the application's native library folder, where the app's
 * ProotEnvironmentBuilder looks for libproot.so, is stubs/proot (its libproot.so runs Debian's proot).
 */
fun useProotStandIn(context: Context) {
    context.applicationInfo.nativeLibraryDir = File("stubs/proot").absolutePath
}
