package app.settings

import android.Manifest
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.actions.ContextAction
import app.chat.ChatStateAction
import app.chat2.AudioServiceSync
import app.chat2.DetailRouteContent
import app.chat.ui.AppSettingsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import app.speech.SpeechModels
import app.wakeword.WakeWordService
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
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
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The voice settings (route settings-voice) as AppNavGraphBuilder builds the route: DetailRouteContent over the settings view model. */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val prefs get() = app.preferenceStore().prefs

    @Suppress("UNCHECKED_CAST")
    private fun onVoiceRoute(block: () -> Unit) {
        val settingsStore = GlobalContext.get().get<ProviderAuthViewModel2>()
        compose.setContent {
            val context = LocalContext.current
            val nav = rememberNavController()
            val content = remember {
                DetailRouteContent(
                    settingsStore, context, ChatStateAction(mutableStateOf(emptyList<Any>()), 3), ChatStateAction(mutableStateOf(null), 4),
                    ContextAction(context, 10), {}, { true }, {}, nav,
                )
            }
            NavHost(nav, "settings-voice") {
                composable("settings-voice", content = content as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
            }
        }
        compose.waitForIdle()
        block()
    }

    private fun Intent.isWakeWordService() = component?.className == WakeWordService::class.java.name

    private fun click(label: Int) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(label)))
        compose.onNodeWithText(app.getString(label)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun turningReadingAloudOffStoresTheSetting() = onVoiceRoute {
        click(R.string.voice_tts_enabled)
        assertFalse(prefs.getBoolean("tts_enabled", true))
    }

    @Test
    fun theWakeWordWithItsSpeechModelOnTheDeviceTurnsOnAndStartsItsListenerAndOffStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        File(SpeechModels.storeOf(app).modelDir(SpeechModels.forLanguage("en")), "graph/words.txt").apply { parentFile!!.mkdirs() }.writeText("hey 1\n")
        prefs.edit().putString("wake_word_model_language", "en").commit()
        onVoiceRoute {
            click(R.string.voice_wake_word)
            assertTrue(prefs.getBoolean("wake_word_enabled", false))
            val started = generateSequence { shadowOf(app).nextStartedService }.first { it.isWakeWordService() }
            assertEquals("en", started.getStringExtra(WakeWordService.EXTRA_LANGUAGE))

            click(R.string.voice_wake_word)
            assertFalse(prefs.getBoolean("wake_word_enabled", true))
            assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.isWakeWordService() })
        }
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun withoutTheMicrophoneTheAudioSyncStopsTheListenerAndTurnsTheWakeWordOff() {
        val settingsStore = GlobalContext.get().get<ProviderAuthViewModel2>()
        settingsStore.setWakeWordEnabled(true)
        val sync = AudioServiceSync(
            true, app, settingsStore, mutableStateOf(AppSettingsState(wakeWordEnabled = true)), mutableStateOf(SettingsUiState()), null,
        )
        runBlocking(block = sync as suspend CoroutineScope.() -> Unit)
        assertFalse(prefs.getBoolean("wake_word_enabled", true))
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.isWakeWordService() })
    }

    @Test
    fun theSpeechModelDownloadsFromTheModelServerAndTheWakePhraseIsCheckedAgainstItsWords() {
        val model = SpeechModels.forLanguage("en")
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry(model.name + "/graph/words.txt")); it.write("hey 1\nand 2\n".toByteArray()) }
        }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/${model.name}.zip") { exchange -> exchange.sendResponseHeaders(200, zip.size.toLong()); exchange.responseBody.use { it.write(zip) } }
            start()
        }
        System.setProperty("andcode.vosk.models", "http://localhost:${server.address.port}/")
        try {
            onVoiceRoute {
                click(R.string.voice_download)
                compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.voice_speech_model_downloaded)).fetchSemanticsNodes().isNotEmpty() }
                assertEquals("hey 1\nand 2\n", File(SpeechModels.storeOf(app).modelDir(model), "graph/words.txt").readText())
                // The default phrase "hey and code": the model knows "hey" and "and" only.
                val unknown = app.getString(R.string.voice_wake_unknown_words, "code")
                compose.onNode(hasScrollAction()).performScrollToNode(hasText(unknown))
            }
        } finally {
            server.stop(0)
            System.clearProperty("andcode.vosk.models")
        }
    }
}
