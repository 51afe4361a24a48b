/*
 * The offline speech models (Vosk) that wake-word detection and speech input listen with: one per
 * language, downloaded as a zip from the model server into the app's files and unpacked there.
 * The server is read from the system property andcode.vosk.models (default: the Vosk project's
 * model page), so tests point it at this machine.
 */
package app.speech

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Where a language's model stands on this device. */
sealed interface SpeechModelStatus

data object SpeechModelMissing : SpeechModelStatus

data class SpeechModelDownloading(val progress: Float) : SpeechModelStatus

data object SpeechModelDownloaded : SpeechModelStatus

/** A download or install that failed; [installed] tells whether the model installed before it stays on the device. */
data class SpeechModelFailed(val message: String?, val installed: Boolean) : SpeechModelStatus

/** Whether the model is on the device: downloaded, or kept through a failed install over it. */
val SpeechModelStatus?.downloaded: Boolean get() = this == SpeechModelDownloaded || (this as? SpeechModelFailed)?.installed == true

/** A language's model: [name] is its folder and the zip's base name on the server. */
data class SpeechModel(val language: String, val name: String)

object SpeechModels {
    /** The small models of the app's languages (app.i18n.Language). */
    val all = listOf(SpeechModel("en", "vosk-model-small-en-us-0.15"), SpeechModel("ja", "vosk-model-small-ja-0.22"))

    /** The model of [language] (an ISO 639-1 code); another or no language gets the English one. */
    fun forLanguage(language: String?): SpeechModel = all.firstOrNull { it.language == language } ?: all.first()

    fun supports(language: String?): Boolean = all.any { it.language == language }

    /** The models' folder in the app's files. */
    fun storeOf(context: Context) = SpeechModelStore(File(context.filesDir, "speech-models"))

    /** The model server's page, which lists the models' zips. */
    fun page(): String = System.getProperty("andcode.vosk.models", "https://alphacephei.com/vosk/models/")

    fun url(model: SpeechModel): String = page().trimEnd('/') + "/" + model.name + ".zip"
}

/** The unpacked models under [root], one folder each. */
class SpeechModelStore(val root: File) {
    fun modelDir(model: SpeechModel): File = File(root, model.name)

    fun path(model: SpeechModel): File = modelDir(model)

    fun exists(model: SpeechModel): Boolean = modelDir(model).list()?.isNotEmpty() == true
}

/** Downloads models one at a time and keeps each language's [SpeechModelStatus]. */
class SpeechModelManager(val store: SpeechModelStore) {
    constructor(context: Context) : this(SpeechModels.storeOf(context))

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutableStatuses = MutableStateFlow(SpeechModels.all.associate { it.language to statusOnDisk(it) })
    val statuses: StateFlow<Map<String, SpeechModelStatus>> = mutableStatuses.asStateFlow()
    var downloadJob: Job? = null

    /** The store under the name the wake-word phrase check reads it by. */
    val files: SpeechModelStore get() = store

    fun setStatus(language: String, status: SpeechModelStatus) = mutableStatuses.update { it + (language to status) }

    private fun statusOnDisk(model: SpeechModel) = if (store.exists(model)) SpeechModelDownloaded else SpeechModelMissing

    /** Starts downloading [language]'s model unless a download runs; progress, the result or the failure go to [statuses]. */
    fun download(language: String) = install(language) {
        val call = OkHttpClient().newCall(Request.Builder().url(SpeechModels.url(SpeechModels.forLanguage(language))).build())
        // Cancel cancels the call, which closes its socket, so a read that waits on the server ends at once.
        launch { try { awaitCancellation() } finally { call.cancel() } }
        val response = call.execute()
        if (!response.isSuccessful) response.close().also { error("HTTP ${response.code} for ${response.request.url}") }
        response.body!!.let { it.byteStream() to it.contentLength() }
    }

    /** Installs [language]'s model from a zip file the user picked ([uri]), as a downloaded one is installed. */
    fun installFile(context: Context, language: String, uri: Uri) = install(language) { context.contentResolver.openInputStream(uri)!! to -1L }

    /**
     * Unpacks the zip [open] gives (with its length, or -1) into [language]'s model folder unless a download runs.
     * A cancelled job ([downloadJob]) stops at its next read and leaves no model behind; its status stays what the
     * canceller set.
     */
    private fun install(language: String, open: CoroutineScope.() -> Pair<InputStream, Long>) {
        if (downloadJob?.isActive == true) return
        val model = SpeechModels.forLanguage(language)
        setStatus(language, SpeechModelDownloading(0f))
        downloadJob = scope.launch {
            val target = store.modelDir(model)
            val partial = File(store.root, model.name + ".partial")
            // A status is written only while the job is active: never after a cancel set its own.
            fun report(status: SpeechModelStatus) = mutableStatuses.update { if (isActive) it + (language to status) else it }
            try {
                partial.deleteRecursively()
                val (input, total) = open()
                var read = 0L
                ZipInputStream(CountingStream(input) { n ->
                    ensureActive()
                    read += n
                    if (total > 0) report(SpeechModelDownloading(read.toFloat() / total))
                }).use { zip ->
                    generateSequence { zip.nextEntry }.forEach { entry ->
                        // The zip holds one top folder named like the model; its content goes straight into the model folder.
                        val relative = entry.name.substringAfter('/', entry.name)
                        val out = File(partial, relative)
                        if (!out.canonicalPath.startsWith(partial.canonicalPath)) return@forEach
                        if (entry.isDirectory) out.mkdirs() else { out.parentFile?.mkdirs(); out.outputStream().use { zip.copyTo(it) } }
                    }
                }
                // The installed model gives way only to one unpacked in full.
                check(partial.list()?.isNotEmpty() == true) { "The file holds no speech model (a zip of a Vosk model)" }
                target.deleteRecursively()
                partial.renameTo(target)
                ensureActive()
                report(statusOnDisk(model))
            } catch (e: Exception) {
                partial.deleteRecursively()
                if (!isActive) target.deleteRecursively()
                report(SpeechModelFailed(e.message, store.exists(model)))
                ensureActive()
            } finally {
                coroutineContext.cancelChildren()
            }
        }
    }
}

private class CountingStream(input: java.io.InputStream, private val onRead: (Int) -> Unit) : java.io.FilterInputStream(input) {
    override fun read(): Int = super.read().also { if (it >= 0) onRead(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) onRead(it) }
}
