/*
 * The app's access to device storage, as the storage-permission request (ActionTask) and
 * ApplicationSupplier reach it: the context the permission checks and settings screens use, and
 * the storage roots as last confirmed after the user granted or refused all-files access.
 */
package app.storage

import android.content.Context
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DeviceStorageAccess(val context: Context) {
    private val confirmedRoots = MutableStateFlow(DeviceStorage.mounts())

    val roots: StateFlow<StorageRoots> get() = confirmedRoots

    /** Reads the storage roots again, once the user is back from the all-files access screen. */
    fun confirmProjectAccess() {
        confirmedRoots.value = DeviceStorage.mounts()
    }
}
