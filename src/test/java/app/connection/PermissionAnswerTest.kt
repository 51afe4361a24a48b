/*
 * Tests how a permission answer sent by broadcast reaches a backend. Two fake backends record each
 * reply into a blocking queue and accept or refuse it. RequestForwarder posts one permission
 * notification tagged for each runtime. The nested answer() sends the response broadcast and runs
 * the main looper so the receiver handles it. The assertions check which backend got each reply,
 * and that a notification is cancelled only once its reply is accepted.
 */
package app.connection

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.RequestForwarder
import app.permission.NotificationCanceller
import app.permission.PermissionResponse
import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.PermissionRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PermissionAnswerTest {
    /**
     * A blocking queue, because replies arrive from the receiver's thread and are read here with a
     * timeout.
     */
    private val replies = LinkedBlockingQueue<List<Any?>>()

    /** A backend that records the permission replies it gets and answers [accepts]. */
    private fun backend(id: String, accepts: Boolean): ActiveChatSession =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, args ->
            when (method.name) {
                "getId" -> id
                "getLocation" -> ProviderLocation.OPEN_CODE
                "replyToPermission" -> accepts.also { replies.put(listOf(id) + args.dropLast(1)) }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ActiveChatSession

    @Test
    fun broadcastAnswerGoesToTheNamedRuntimeOrTheSelectedOne() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val canceller = NotificationCanceller(app)
        // "local" refuses every reply and "claude" accepts every one.
        val registry = ConnectionRepository(PreferenceStore(app), backend("local", accepts = false), listOf(backend("claude", accepts = true)))
        // Both the registry and the canceller are registered, so the receiver and the forwarder
        // share one canceller.
        loadKoinModules(module { single { registry }; single { canceller } })
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        RequestForwarder(canceller, 0).invoke(PermissionRequest("per_1", "ses_1", "bash", listOf("rm a")), "/workspace/p", "claude")
        RequestForwarder(canceller, 0).invoke(PermissionRequest("per_2", "ses_1", "bash", listOf("rm b")), "/workspace/p", "local")

        fun answer(requestId: String, runtimeId: String?) {
            // Sent to the app's own package with the session, request and runtime ids, the answer
            // "always" and the remember flag.
            app.sendBroadcast(
                Intent("com.example.andcode.PERMISSION_RESPONSE").setPackage(app.packageName)
                    .putExtra("session_id", "ses_1").putExtra("permission_id", requestId)
                    .putExtra("runtime_id", runtimeId).putExtra("permission_response", "always")
                    .putExtra("permission_remember", true),
            )
            // Runs the main looper so the broadcast is delivered before answer() returns.
            shadowOf(Looper.getMainLooper()).idle()
        }

        answer("per_1", "claude")
        // The named runtime got the reply, with ALWAYS and remember set to true.
        assertEquals(listOf("claude", "ses_1", "per_1", PermissionResponse.ALWAYS, true), replies.poll(5, TimeUnit.SECONDS))
        // Accepted: the permission's notification goes away (the cancel follows the reply on the receiver's thread).
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s, because the cancel happens on another thread.
        while (manager.getNotification(null, NotificationCanceller.permissionId("per_1")) != null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(null, manager.getNotification(null, NotificationCanceller.permissionId("per_1")))

        // No runtime named: the selected backend (the OpenCode one) answers; it refuses, so the notification stays.
        answer("per_2", null)
        assertEquals(listOf("local", "ses_1", "per_2", PermissionResponse.ALWAYS, true), replies.poll(5, TimeUnit.SECONDS))
        // Gives the receiver time to act; afterwards only per_2's notification is left.
        Thread.sleep(100)
        assertEquals(1, manager.allNotifications.size)
    }
}
