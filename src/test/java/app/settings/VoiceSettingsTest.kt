/*
 * Tests the voice settings page, reached from MainActivity through ☰, Settings and Voice, against
 * stored preferences, started and stopped services, and speech model files on disk. Every test
 * goes through onVoiceRoute, taps with click and waits with await, which advances the main looper
 * beside the compose clock so posted and delayed work runs. Download tests serve model zips built
 * by zipOf from a local HttpServer, which withModelServer points the app at through a system
 * property for the length of the block. The cancel test has the server send half of a zip and hold
 * the rest on a latch, so a download can be stopped partway.
 */
package app.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat2.AudioServiceSync
import app.chat.ui.AppSettingsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import app.speech.SpeechModels
import app.wakeword.WakeWordService
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.R
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/** The voice settings (route settings-voice) as a user reaches them from MainActivity: ☰ → Settings → Voice. */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The application and preferences are fetched again on each read rather than kept from
     * construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val prefs get() = app.preferenceStore().prefs
    /**
     * Every file check uses the English model, and modelDir is where the store installs it.
     */
    private val model = SpeechModels.forLanguage("en")
    private val modelDir get() = SpeechModels.storeOf(app).modelDir(model)

    /** Starts the app at the chat and opens ☰ → Settings → Voice. */
    private fun onVoiceRoute(block: (ActivityScenario<MainActivity>) -> Unit) {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("☰").performClick()
            compose.onAllNodesWithText("Settings").onFirst().performClick()
            // The voice row's label comes from the string resource, and the tap waits until the
            // settings list shows it.
            await { compose.onAllNodesWithText(app.getString(R.string.settings_voice)).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(app.getString(R.string.settings_voice)).onFirst().performScrollTo().performClick()
            // The voice page counts as open once the read-aloud toggle's label shows.
            await { shows(R.string.voice_tts_enabled) }
            block(scenario)
        }
    }

    /** Lets the main looper's clock run beside the compose clock, in 100 ms steps, until [done]. */
    private fun await(timeout: Long = 20_000, done: () -> Boolean) = compose.waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    private fun shows(label: Int) = compose.onAllNodesWithText(app.getString(label)).fetchSemanticsNodes().isNotEmpty()

    private fun Intent.isWakeWordService() = component?.className == WakeWordService::class.java.name

    /**
     * The voice page is a lazy list, so the row is scrolled into existence before it is tapped,
     * and one looper step then lets the tap's effects land.
     */
    private fun click(label: Int) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(app.getString(label)))
        compose.onNodeWithText(app.getString(label)).performClick()
        await { true }
    }

    /** A model's zip as the model server has it: [files] under one top folder named like the model. */
    private fun zipOf(vararg files: Pair<String, ByteArray>) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip -> files.forEach { (name, data) -> zip.putNextEntry(ZipEntry(model.name + "/" + name)); zip.write(data) } }
    }.toByteArray()

    /** Serves [model]'s zip on this machine (andcode.vosk.models points at it) through [send] while [block] runs. */
    private fun withModelServer(send: (OutputStream) -> Unit, size: Int, block: () -> Unit) {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            // Declares the full size as the content length up front; runCatching ignores write
            // errors such as those from a client that stopped reading.
            createContext("/${model.name}.zip") { exchange -> exchange.sendResponseHeaders(200, size.toLong()); runCatching { exchange.responseBody.use(send) } }
            start()
        }
        // The address ends in a slash, so the app can append the zip's name, the model name plus
        // ".zip".
        System.setProperty("andcode.vosk.models", "http://localhost:${server.address.port}/")
        try {
            block()
        } finally {
            server.stop(0)
            System.clearProperty("andcode.vosk.models")
        }
    }

    @Test
    fun turningReadingAloudOffStoresTheSetting() = onVoiceRoute {
        click(R.string.voice_tts_enabled)
        // Read aloud defaults to on; one tap stores false.
        assertFalse(prefs.getBoolean("tts_enabled", true))
    }

    @Test
    fun theWakeWordWithItsSpeechModelOnTheDeviceTurnsOnAndStartsItsListenerAndOffStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        // A words file under the model folder is enough for the page to treat the English model as
        // on the device.
        File(SpeechModels.storeOf(app).modelDir(SpeechModels.forLanguage("en")), "graph/words.txt").apply { parentFile!!.mkdirs() }.writeText("hey 1\n")
        prefs.edit().putString("wake_word_model_language", "en").commit()
        onVoiceRoute {
            click(R.string.voice_wake_word)
            assertTrue(prefs.getBoolean("wake_word_enabled", false))
            // The first started intent for the wake-word service carries the language as an extra.
            val started = generateSequence { shadowOf(app).nextStartedService }.first { it.isWakeWordService() }
            assertEquals("en", started.getStringExtra(WakeWordService.EXTRA_LANGUAGE))

            click(R.string.voice_wake_word)
            assertFalse(prefs.getBoolean("wake_word_enabled", true))
            // Turning the wake word off stops the service, which shows among the stopped intents.
            assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.isWakeWordService() })
        }
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun withoutTheMicrophoneTheAudioSyncStopsTheListenerAndTurnsTheWakeWordOff() {
        // The view model is taken from the global Koin container, so the sync writes through the
        // same store the app uses.
        val settingsStore = GlobalContext.get().get<ProviderAuthViewModel2>()
        settingsStore.setWakeWordEnabled(true)
        // The state passed in asks for the wake word while RECORD_AUDIO is not granted in this
        // test.
        val sync = AudioServiceSync(
            true, app, settingsStore, mutableStateOf(AppSettingsState(wakeWordEnabled = true)), mutableStateOf(SettingsUiState()), null,
        )
        // The sync is run as a suspending block under runBlocking, and the assertions see its
        // effects once the block returns.
        runBlocking(block = sync as suspend CoroutineScope.() -> Unit)
        assertFalse(prefs.getBoolean("wake_word_enabled", true))
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.isWakeWordService() })
    }

    @Test
    fun theSpeechModelDownloadsFromTheModelServerAndTheWakePhraseIsCheckedAgainstItsWords() {
        // The served model knows only the words "hey" and "and".
        val zip = zipOf("graph/words.txt" to "hey 1\nand 2\n".toByteArray())
        withModelServer({ it.write(zip) }, zip.size) {
            onVoiceRoute {
                click(R.string.voice_download)
                await { shows(R.string.voice_speech_model_downloaded) }
                assertEquals("hey 1\nand 2\n", File(modelDir, "graph/words.txt").readText())
                // The default phrase "hey and code": the model knows "hey" and "and" only.
                val unknown = app.getString(R.string.voice_wake_unknown_words, "code")
                // Scrolling to the unknown-words message succeeds only if the page lists "code" as
                // unknown.
                compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(unknown))
            }
        }
    }

    @Test
    fun cancelStopsTheDownloadAtOnceAndLeavesNoModel() {
        // The 200 000 seeded random bytes make the first half of the zip end inside am/final.mdl,
        // with the same bytes on every run.
        val zip = zipOf("graph/words.txt" to "hey 1\n".toByteArray(), "am/final.mdl" to Random(1).nextBytes(200_000))
        val release = CountDownLatch(1)
        // Extraction writes into this folder beside the model's folder before the model is in
        // place.
        val partial = File(modelDir.parentFile, model.name + ".partial")
        // The server sends half the zip, then waits until the test lets it send the rest.
        withModelServer({ out -> out.write(zip, 0, zip.size / 2); out.flush(); release.await(30, TimeUnit.SECONDS); out.write(zip, zip.size / 2, zip.size - zip.size / 2) }, zip.size) {
            onVoiceRoute { scenario ->
                click(R.string.voice_download)
                // Waits until extraction has reached am/final.mdl, so the cancel lands
                // mid-download.
                await { File(partial, "am/final.mdl").exists() }
                var job: Job? = null
                // Takes the download job from the activity's view model so the test can wait for
                // it to end.
                scenario.onActivity { job = ViewModelProvider(it)[ProviderAuthViewModel2::class.java].speechModelManager.downloadJob }
                click(R.string.cancel)
                await { shows(R.string.voice_speech_model_missing) }
                // Stopped at once (well within the client's 10 s read timeout): the half-copied entry is gone while the server still holds the rest.
                await(5_000) { !partial.exists() }
                // Releases the server so its handler finishes and the connection closes.
                release.countDown()
                // Joining within 20 s shows the download coroutine has ended.
                runBlocking { withTimeout(20_000) { job!!.join() } }
                await { true }
                assertTrue(shows(R.string.voice_speech_model_missing))
                // Neither the model nor the partial folder may remain.
                assertFalse(modelDir.exists() || partial.exists())
            }
        }
    }

    @Test
    fun aModelFilePickedOnTheVoicePageIsInstalledAndTheModelsPageOpens() {
        val picked = File(app.cacheDir, "model.zip").apply { writeBytes(zipOf("graph/words.txt" to "hey 1\n".toByteArray())) }
        onVoiceRoute { scenario ->
            click(R.string.voice_install_model_file)
            // The system's picker answers with the chosen file.
            scenario.onActivity { activity ->
                val pick = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
                shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
            await { shows(R.string.voice_speech_model_downloaded) }
            assertEquals("hey 1\n", File(modelDir, "graph/words.txt").readText())
            click(R.string.voice_open_model_page)
            // The model page button starts an activity whose data equals SpeechModels.page().
            assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.dataString == SpeechModels.page() })
        }
    }

    @Test
    fun aPickedFileThatIsNoModelLeavesTheInstalledModelAndTellsWhy() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        // A model is installed before the pick, so the test can check a bad file leaves it in
        // place.
        File(modelDir, "graph/words.txt").apply { parentFile!!.mkdirs() }.writeText("hey 1\n")
        val picked = File(app.cacheDir, "notes.txt").apply { writeText("not a model") }
        onVoiceRoute { scenario ->
            click(R.string.voice_install_model_file)
            scenario.onActivity { activity ->
                val pick = shadowOf(activity).nextStartedActivityForResult
                shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
            // The error is matched as a substring of the page's message.
            await { compose.onAllNodesWithText("holds no speech model", substring = true).fetchSemanticsNodes().isNotEmpty() }
            assertEquals("hey 1\n", File(modelDir, "graph/words.txt").readText())
            // The installed model still reads Downloaded, with Delete, and the wake word takes it.
            assertTrue(shows(R.string.voice_speech_model_downloaded) && shows(R.string.voice_delete))
            // With the permissions granted and the model kept, the wake word can be turned on.
            click(R.string.voice_wake_word)
            assertTrue(prefs.getBoolean("wake_word_enabled", false))
        }
    }

    @Test
    fun withNoRuntimeInstalledOpeningSettingsAndTheVoicePageSendsTheLocalRuntimeNoStart() = onVoiceRoute {
        // Draining the started services, no intent may carry the local runtime's start action.
        assertEquals(0, generateSequence { shadowOf(app).nextStartedService }.count { it.action == LocalRuntimeService.ACTION_START })
    }
}
