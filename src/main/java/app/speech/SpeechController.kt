/*
 * Reads a text aloud with the voice the settings choose: the device's text-to-speech engine, or
 * OpenAI's or ElevenLabs' speech endpoint, whose audio the device's media player plays. The voice
 * settings' preview (DispatchTask kind 7) swaps the engine in [holder], sets [state] and runs
 * [speak] in [job] on [scope]; [stop] ends it.
 */
package app.speech

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume

enum class SpeechState { IDLE, PREPARING, SPEAKING }

enum class SpeechAction { SPEAK, STOP }

/** The device engine ([engine] null: the default one) at [speechRate] and [pitch]; [stream] is the audio stream. */
data class AndroidSpeechConfig(val engine: String?, val speechRate: Float, val pitch: Float, val stream: Int)

data class OpenAiSpeechConfig(val apiKey: String, val voice: String, val model: String)

data class ElevenLabsSpeechConfig(val apiKey: String, val voiceId: String, val model: String)

/** One way of speaking; [release] lets go of it for good, [shutdown] stops what it is saying. */
interface SpeechEngine {
    /**
     * Suspends until the text has been spoken, or returns or throws early when it can't be spoken;
     * cancelling the caller stops the sound.
     */
    suspend fun speak(text: String)
    fun shutdown()
    /**
     * By default, letting go is the same as stopping; an engine that holds a system resource
     * overrides this to free it.
     */
    fun release() = shutdown()
}

class SpeechController(private val context: Context, val scope: CoroutineScope) {
    val state = MutableStateFlow(SpeechState.IDLE)
    var job: Job? = null
    val holder = SpeechEngineHolder(context)

    /**
     * The finally puts state back to IDLE whether the text ends, fails or the job is cancelled.
     */
    suspend fun speak(text: String) {
        try {
            state.value = SpeechState.SPEAKING
            holder.engine.speak(text)
        } finally {
            state.value = SpeechState.IDLE
        }
    }

    /**
     * Cancelling job unwinds speak, whose cancellation handlers stop the audio; shutdown also
     * stops the current engine directly. The engine stays in holder for the next speak.
     */
    fun stop() {
        job?.cancel()
        job = null
        holder.engine.shutdown()
        state.value = SpeechState.IDLE
    }
}

/** The engine in use; the preview replaces it under this object's lock. */
class SpeechEngineHolder(private val context: Context) {
    /**
     * A silent engine until one is assigned, so speak and stop work before any voice is chosen.
     */
    var engine: SpeechEngine = object : SpeechEngine {
        override suspend fun speak(text: String) = Unit
        override fun shutdown() = Unit
    }

    /**
     * Builds an engine but doesn't install it; the caller assigns it to engine. For ElevenLabs the
     * voice id goes into the URL path and the body holds only model_id; any other config type
     * throws IllegalArgumentException.
     */
    fun createEngine(config: Any): SpeechEngine = when (config) {
        is AndroidSpeechConfig -> AndroidSpeechEngine(context, config)
        is OpenAiSpeechConfig -> RemoteSpeechEngine(context, "https://api.openai.com/v1/audio/speech",
            mapOf("Authorization" to "Bearer ${config.apiKey}"),
            org.json.JSONObject().put("model", config.model).put("voice", config.voice))
        is ElevenLabsSpeechConfig -> RemoteSpeechEngine(context, "https://api.elevenlabs.io/v1/text-to-speech/${config.voiceId}",
            mapOf("xi-api-key" to config.apiKey), org.json.JSONObject().put("model_id", config.model))
        else -> throw IllegalArgumentException("unknown speech config $config")
    }
}

private class AndroidSpeechEngine(context: Context, private val config: AndroidSpeechConfig) : SpeechEngine {
    /**
     * Null until the init callback reports, then true on SUCCESS and false otherwise.
     */
    private val ready = MutableStateFlow<Boolean?>(null)
    /**
     * The application context keeps the engine from holding on to the context that was passed in.
     */
    private val tts = TextToSpeech(context.applicationContext, { ready.value = it == TextToSpeech.SUCCESS }, config.engine)

    override suspend fun speak(text: String) {
        // Waits for the init callback; a failed init makes speak return at once without speaking.
        val ok = ready.first { it != null }
        if (ok != true) return
        tts.setSpeechRate(config.speechRate)
        tts.setPitch(config.pitch)
        suspendCancellableCoroutine { cont ->
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = Unit
                override fun onDone(utteranceId: String?) { if (cont.isActive) cont.resume(Unit) }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) { if (cont.isActive) cont.resume(Unit) }
            })
            // Cancelling the coroutine stops the engine mid-utterance.
            cont.invokeOnCancellation { tts.stop() }
            // QUEUE_FLUSH drops anything still queued. When the engine refuses the request no
            // callback will come, so this resumes here; the isActive checks keep resume to one
            // call.
            if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "preview") != TextToSpeech.SUCCESS && cont.isActive) cont.resume(Unit)
        }
    }

    override fun shutdown() { tts.stop() }

    /**
     * Frees the engine for good, while shutdown only stops it and leaves it usable.
     */
    override fun release() { tts.shutdown() }
}

/** Posts the text to a speech endpoint and plays the audio it returns. */
private class RemoteSpeechEngine(
    private val context: Context,
    private val url: String,
    private val headers: Map<String, String>,
    private val body: org.json.JSONObject,
) : SpeechEngine {
    /**
     * The player of the audio now playing; null between plays.
     */
    private var player: MediaPlayer? = null

    override suspend fun speak(text: String) {
        // The request runs on the IO dispatcher and yields a temporary mp3 file in the cache
        // directory.
        val audio = withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
                // Copies body so the shared template stays unchanged, then adds the text as
                // "input" when the URL contains "openai" and as "text" otherwise; for example, the
                // ElevenLabs body becomes model_id plus text.
                connection.outputStream.use { it.write(org.json.JSONObject(body.toString()).put(if (url.contains("openai")) "input" else "text", text).toString().toByteArray()) }
                // A non-2xx answer throws, so speak fails and SpeechController's finally resets
                // the state.
                if (connection.responseCode !in 200..299) throw IllegalStateException("speech endpoint answered ${connection.responseCode}")
                File.createTempFile("speech", ".mp3", context.cacheDir).also { file -> connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } } }
            } finally {
                connection.disconnect()
            }
        }
        try {
            suspendCancellableCoroutine { cont ->
                val mediaPlayer = MediaPlayer().also { player = it }
                mediaPlayer.setOnCompletionListener { if (cont.isActive) cont.resume(Unit) }
                mediaPlayer.setDataSource(audio.path)
                mediaPlayer.prepare()
                mediaPlayer.start()
                // Cancellation releases the player, so completion never fires; the finally below
                // does the rest of the cleanup.
                cont.invokeOnCancellation { shutdown() }
            }
        } finally {
            // Releases the player and deletes the temporary file after completion, cancellation or
            // a playback error alike.
            shutdown()
            audio.delete()
        }
    }

    override fun shutdown() {
        // A released player can't be reused; the next speak builds a new one.
        player?.release()
        player = null
    }
}
