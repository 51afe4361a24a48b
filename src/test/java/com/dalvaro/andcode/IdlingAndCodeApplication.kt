package com.dalvaro.andcode

import android.app.AppOpsManager
import android.app.Application
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.koin.core.context.GlobalContext
import android.os.Process
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowEnvironment
import java.lang.reflect.Method
import java.time.Duration

/**
 * The application of the tests (robolectric.properties): AndCodeApplication that, after each test, runs what is
 * still queued on the main looper. Compose's process-wide UI dispatcher otherwise stays waiting on a callback that
 * Robolectric's reset drops, and every later Compose test then never gets idle. Its native library folder holds
 * the proot stand-in, as the APK's does on a phone, and before each test the host acts like a phone for storage
 * (actLikeAPhone).
 */
class IdlingAndCodeApplication : AndCodeApplication(), TestLifecycleApplication {
    override fun onCreate() {
        useProotStandIn(this)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {
        actLikeAPhone(this)
        // A callback that Compose's UI dispatcher posted after the last test's final idle (afterTest) was dropped by the
        // reset as well, and the dispatcher would wait on it for good: it runs what it holds once more.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post { (callback as Choreographer.FrameCallback).doFrame(System.nanoTime()) }
    }

    override fun prepareTest(test: Any) {}

    /**
     * Runs what the main looper still holds, then ends the work on the app's coroutine scope as the process's end would:
     * a job still running there (a finished session's notification) reached the host that Robolectric had reset, and its
     * failure was charged to the next test.
     */
    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idle()
        GlobalContext.getOrNull()?.getOrNull<CoroutineScope>()?.cancel()
    }
}

/**
 * The host as a phone is for storage: the user's shared storage is its external directory, the package manager
 * knows the app's package under the app's uid, and the user has granted the app all-files access (Settings →
 * Special app access), the app-op Environment.isExternalStorageManager reads.
 */
fun actLikeAPhone(app: Application) {
    ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
    shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
    shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
}

/**
 * [millis] of a phone's time for a test that drives the app's screens or services: the compose rule's clock and the main
 * looper's pass together. The app's own waits on the main thread (viewModelScope's delays, a service's, Handler posts)
 * come due on the main looper's clock, which under Robolectric passes only when a test lets it.
 */
fun ComposeTestRule.passTime(millis: Long) {
    mainClock.advanceTimeBy(millis)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** [ComposeTestRule.waitUntil] with the main looper's clock passing a frame at each look, as the rule's does (autoAdvance). */
fun ComposeTestRule.waitUntilOnPhone(timeoutMillis: Long, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); condition() }
