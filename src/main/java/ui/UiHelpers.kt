package ui

import com.dalvaro.andcode.core.api.PromptAttachment
import java.io.File
import java.util.Base64

/** File helpers of the attachment importer: safe file names and saving an inline (data URL) attachment. */
object UiHelpers {
    /** Keeps letters, digits, '.', '_' and '-'; anything else becomes '_'. A name left blank or dots only becomes "attachment". */
    fun sanitizeFileName(name: String): String =
        name.replace(Regex("[^A-Za-z0-9._-]"), "_").takeIf { it.isNotBlank() && it.any { c -> c != '.' } } ?: "attachment"

    /** Writes the attachment's base64 data URL into [directory] under its (sanitized) name, numbered when taken; returns the file. */
    fun saveInlineAttachment(attachment: PromptAttachment, directory: File): File {
        val marker = attachment.url.indexOf(";base64,")
        require(attachment.url.startsWith("data:") && marker >= 0) { "not an inline attachment" }
        val bytes = Base64.getMimeDecoder().decode(attachment.url.substring(marker + 8))
        directory.mkdirs()
        val name = sanitizeFileName(attachment.filename)
        var file = File(directory, name)
        var n = 1
        while (file.exists()) file = File(directory, "${name.substringBeforeLast('.', name)}-${n++}" + name.substringAfterLast('.', "").let { if (it.isEmpty() || it == name) "" else ".$it" })
        file.writeBytes(bytes)
        return file
    }
}
