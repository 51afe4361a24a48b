/*
 * Checks that a session whose run status turns disconnected gets one notification on the
 * canceller's channel. The notification's title comes from a string resource, and its expanded
 * text begins with the session title. A later call through the canceller has to remove the
 * notification again.
 */
package app.dispatch

import android.Manifest
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.permission.NotificationCanceller
import app.status.RunStatusInfo
import app.status.RunStatusKind
import com.dalvaro.andcode.AndCodeApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StalledSessionNotificationTest {
    @Test
    fun stalledSessionIsNotifiedUntilTheSessionIsCancelled() {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        // The permission is granted on the shadowed application before anything is posted, so that
        // posting does not depend on a runtime grant.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val canceller = app.notificationCanceller()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))

        SessionEventHandler(1, app).invoke("ses_1", "Fix the build", RunStatusInfo(RunStatusKind.DISCONNECTED), "local")
        // single() fails unless exactly one notification was posted.
        val posted = manager.allNotifications.single()
        assertEquals(NotificationCanceller.CHANNEL_ID, posted.channelId)
        assertEquals(app.getString(com.dalvaro.andcode.R.string.session_stalled_title), posted.extras.getString("android.title"))
        // Only the start of the expanded text is pinned: the session title followed by a newline.
        // The rest of the text is left free.
        assertEquals(true, posted.extras.getCharSequence("android.bigText").toString().startsWith("Fix the build\n"))

        // The session monitor's finish callback drops it again.
        SessionEventHandler(2, canceller).invoke("ses_1", null, null, "ses_1")
        // A null here means no notification remains at all.
        assertNull(manager.allNotifications.firstOrNull())
    }
}
