package com.dalvaro.andcode

import android.app.AppOpsManager
import android.app.Application
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import android.os.Process
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowEnvironment
import java.lang.reflect.Method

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

    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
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
