package app.permission

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.di.RequestForwarder
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionNotificationsTest {
    @Test
    fun postsPendingRequestsAndCancelsThemWhenAnswered() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val canceller = NotificationCanceller(app)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))

        RequestForwarder(canceller, 0).invoke(PermissionRequest("per_1", "ses_1", "bash", listOf("rm a")), "/workspace/p", "local")
        RequestForwarder(canceller, 2).invoke(QuestionRequest("que_1", "ses_1", listOf(QuestionPrompt("Which branch?"))), null, "local")
        assertEquals(2, manager.allNotifications.size)
        assertNotNull(manager.getNotification(null, NotificationCanceller.permissionId("per_1")))

        canceller.cancelNotifications("per_1")
        canceller.cancelQuestion("que_1")
        assertNull(manager.getNotification(null, NotificationCanceller.permissionId("per_1")))
        assertEquals(0, manager.allNotifications.size)
    }
}
