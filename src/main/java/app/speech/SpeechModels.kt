/*
 * The offline speech models (Vosk) that wake-word detection and speech input listen with: one per
 * language, downloaded as a zip from the model server into the app's files and unpacked there.
 * The server is read from the system property andcode.vosk.models (default: the Vosk project's
 * model page), so tests point it at this machine.
 */
package app.speech

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/** Where a language's model stands on this device. */
sealed interface SpeechModelStatus

data object SpeechModelMissing : SpeechModelStatus

data class SpeechModelDownloading(val progress: Float) : SpeechModelStatus

data object SpeechModelDownloaded : SpeechModelStatus

data class SpeechModelFailed(val message: String?) : SpeechModelStatus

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

    fun url(model: SpeechModel): String =
        System.getProperty("andcode.vosk.models", "https://alphacephei.com/vosk/models/").trimEnd('/') + "/" + model.name + ".zip"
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
    fun download(language: String) {
        if (downloadJob?.isActive == true) return
        val model = SpeechModels.forLanguage(language)
        setStatus(language, SpeechModelDownloading(0f))
        downloadJob = scope.launch {
            val target = store.modelDir(model)
            val partial = File(store.root, model.name + ".partial")
            try {
                partial.deleteRecursively()
                val connection = URL(SpeechModels.url(model)).openConnection()
                val total = connection.contentLengthLong
                var read = 0L
                ZipInputStream(CountingStream(connection.getInputStream()) { n ->
                    read += n
                    if (total > 0) setStatus(language, SpeechModelDownloading(read.toFloat() / total))
                }).use { zip ->
                    generateSequence { zip.nextEntry }.forEach { entry ->
                        ensureActive()
                        // The zip holds one top folder named like the model; its content goes straight into the model folder.
                        val relative = entry.name.substringAfter('/', entry.name)
                        val out = File(partial, relative)
                        if (!out.canonicalPath.startsWith(partial.canonicalPath)) return@forEach
                        if (entry.isDirectory) out.mkdirs() else { out.parentFile?.mkdirs(); out.outputStream().use { zip.copyTo(it) } }
                    }
                }
                target.deleteRecursively()
                partial.renameTo(target)
                setStatus(language, statusOnDisk(model))
            } catch (e: Exception) {
                partial.deleteRecursively()
                setStatus(language, if (e is kotlinx.coroutines.CancellationException) SpeechModelMissing else SpeechModelFailed(e.message))
                if (e is kotlinx.coroutines.CancellationException) throw e
            }
        }
    }
}

private class CountingStream(input: java.io.InputStream, private val onRead: (Int) -> Unit) : java.io.FilterInputStream(input) {
    override fun read(): Int = super.read().also { if (it >= 0) onRead(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) onRead(it) }
}
