/*
 * Reports whether the device counts as API 35 or later, and treats an API 34 pre-release build
 * whose codename sorts at or after VanillaIceCream as such. Loading the object reads SDK extension
 * versions on API 30 and above.
 */
package version

import android.os.Build
import java.util.Locale
import sdk.ExtensionVersions

object AndroidVersion {
    init {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 30) {
            ExtensionVersions.read(30)
        }
        if (sdkInt >= 30) {
            ExtensionVersions.read(31)
        }
        if (sdkInt >= 30) {
            ExtensionVersions.read(33)
        }
        if (sdkInt >= 30) {
            ExtensionVersions.read(1000000)
        }
    }

    @JvmStatic
    fun isAtLeastVanillaIceCream(): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 35) return true
        // On API 34 the codename is compared case-insensitively as a string, so any codename that
        // sorts alphabetically after it also passes.
        if (sdkInt >= 34) {
            val codename = Build.VERSION.CODENAME
            // Pre-release builds report a codename instead of "REL"
            if ("REL" != codename &&
                codename.uppercase(Locale.ROOT) >= "VanillaIceCream".uppercase(Locale.ROOT)
            ) {
                return true
            }
        }
        return false
    }
}
