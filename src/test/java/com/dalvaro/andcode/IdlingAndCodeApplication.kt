package com.dalvaro.andcode

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The application of the tests (robolectric.properties): AndCodeApplication that, after each test, runs what is
 * still queued on the main looper. Compose's process-wide UI dispatcher otherwise stays waiting on a callback that
 * Robolectric's reset drops, and every later Compose test then never gets idle. Its native library folder holds
 * the proot stand-in, as the APK's does on a phone.
 */
class IdlingAndCodeApplication : AndCodeApplication(), TestLifecycleApplication {
    override fun onCreate() {
        useProotStandIn(this)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
}
