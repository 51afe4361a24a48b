/*
 * Checks that NotificationPermissionRequest launches the notification permission request through
 * the given launcher, but only while the app lacks that permission. The launcher records each
 * requested permission, and the block is invoked directly with a continuation that ignores the
 * result.
 */
package app.chat2

import android.app.Application
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionRequestTest {
    private val launched = mutableListOf<String>()
    /**
     * Records the input of each launch instead of showing a dialog. The contract is the standard
     * RequestPermission one.
     */
    private val launcher = object : ActivityResultLauncher<String>() {
        override fun launch(input: String, options: ActivityOptionsCompat?) { launched += input }
        override fun unregister() {}
        override val contract: ActivityResultContract<String, *> = ActivityResultContracts.RequestPermission()
    }

    private fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Invoked as a suspend function, passing null as the first argument and an empty
        // continuation.
        NotificationPermissionRequest(app, launcher, null).invoke(null, Continuation<Unit>(EmptyCoroutineContext) {})
    }

    @Test
    fun asksForTheNotificationPermissionOnlyWhileItIsNotGranted() {
        run()
        // The permission is not granted by default, so exactly one request goes out.
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), launched)
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions("android.permission.POST_NOTIFICATIONS")
        run()
        // After the grant, the second run launches nothing and the count stays at one.
        assertEquals(1, launched.size)
    }
}
