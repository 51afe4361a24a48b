package com.dalvaro.andcode

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.startup.InitializationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * "Start the app" under Robolectric: AndCodeApplication is created, the manifest's androidx.startup
 * initializers run, MainActivity is launched, its screen's text nodes are printed and a screenshot is saved.
 * Not matched by surefire's default includes; run with  tools/start-app.sh
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AndCodeApplication::class)
class AppLauncher {
    // As on a phone, the screen's effects resume on the main thread (the rule's default dispatcher resumes them on
    // whichever thread completes them) and time passes in steps (its own idling jumps over every pending delay).
    @OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @Test
    fun launch() {
        useProotStandIn(rule.activity.application)
        actLikeAPhone(rule.activity.application)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        rule.mainClock.autoAdvance = false
        repeat(10) {
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        println("==== ${rule.activity.application.javaClass.name} started ${rule.activity.javaClass.name} ====")
        val roots = rule.onAllNodes(isRoot()).fetchSemanticsNodes(false)
        if (roots.isEmpty()) println("(no Compose content set)")
        else println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("==== no screenshot: Robolectric's native graphics are not loaded on this machine ====")
            return
        }
        val bmp = drawToBitmap(rule.activity.window.decorView)
        val out = File(System.getProperty("screenshot", "target/screenshots/app.png")).apply { parentFile?.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot ${bmp.width}x${bmp.height}: ${out.absolutePath} ====")
    }
}
