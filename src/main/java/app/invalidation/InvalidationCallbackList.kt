/*
 * Tracks remote invalidation callbacks and, when a callback's process dies, removes the entry
 * keyed by its Int cookie from the service.
 */
package app.invalidation

import android.os.RemoteCallbackList
import androidx.room.IMultiInstanceInvalidationCallback
import androidx.room.MultiInstanceInvalidationService

class InvalidationCallbackList(private val service: MultiInstanceInvalidationService) :
    RemoteCallbackList<IMultiInstanceInvalidationCallback>() {
    override fun onCallbackDied(callback: IMultiInstanceInvalidationCallback, cookie: Any) {
        service.i.remove(cookie as Int)
    }
}
