package com.dalvaro.andcode

import android.app.AppOpsManager
import android.app.Application
import android.os.Environment
import android.os.Looper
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

    override fun beforeTest(method: Method) = actLikeAPhone(this)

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
