/*
 * The device storage the app may reach, as host directories: the primary shared storage that
 * shows as /sdcard, and /storage. Either is null when it is missing or access is not granted.
 */
package app.storage

import java.io.File

data class StorageRoots(val sdcardMount: File?, val storageMount: File?) {
    /** The two mounts under the names the settings actions read. */
    val primary: File? get() = sdcardMount
    val secondary: File? get() = storageMount

    companion object {
        /** No storage access. */
        @JvmField
        val NONE = StorageRoots(null, null)
    }
}
