/*
 * Classifies attachment MIME types and rewrites attachments as plain text. Two fixed sets list
 * application types to treat as text or as binary. toTextAttachment relabels an attachment as
 * text/plain and keeps its base64 payload. isNativeAttachment decides whether a provider can take
 * a file as it is.
 */
package app.runtime2

import app.provider.ProviderKind
import com.dalvaro.andcode.core.api.PromptAttachment

internal object MimeTypes {
    /**
     * These are exact lowercase strings and set lookup is case-sensitive, so a value such as
     * "application/JSON" or "application/json; charset=utf-8" will not match.
     */
    val TEXT_MIME_TYPES = setOf(
        "application/ecmascript",
        "application/graphql",
        "application/javascript",
        "application/json",
        "application/ld+json",
        "application/pgp-keys",
        "application/pgp-signature",
        "application/rtf",
        "application/sql",
        "application/toml",
        "application/x-httpd-php",
        "application/x-javascript",
        "application/x-perl",
        "application/x-php",
        "application/x-python",
        "application/x-ruby",
        "application/x-sh",
        "application/x-shellscript",
        "application/x-tex",
        "application/x-yaml",
        "application/xml",
        "application/yaml",
    )

    val BINARY_MIME_TYPES = setOf(
        "application/epub+zip",
        "application/gzip",
        "application/msword",
        "application/vnd.android.package-archive",
        "application/vnd.ms-excel",
        "application/vnd.ms-powerpoint",
        "application/vnd.rar",
        "application/x-7z-compressed",
        "application/x-bzip2",
        "application/x-executable",
        "application/x-gzip",
        "application/x-msdownload",
        "application/x-rar-compressed",
        "application/x-sharedlib",
        "application/x-tar",
        "application/x-xz",
        "application/x-zip-compressed",
        "application/zip",
    )

    fun toTextAttachment(attachment: PromptAttachment): PromptAttachment {
        // This is empty when the URL has no ";base64," marker, so a plain link or a data URL like
        // data:text/csv,a,b falls through to the mime-only copy.
        val body = attachment.url.substringAfter(";base64,", "")
        return if (attachment.url.startsWith("data:", ignoreCase = true) && body.isNotEmpty()) {
            attachment.copy(mime = "text/plain", url = "data:text/plain;base64,$body")
        } else {
            // A URL that is not data or not base64 keeps its original url, and only the mime field
            // changes.
            attachment.copy(mime = "text/plain")
        }
    }

    /** [isNativeAttachment] under the name the attachment importer calls it by. */
    fun isAttachable(mime: String, provider: ProviderKind?): Boolean = isNativeAttachment(mime, provider)

    // Images always qualify; PDFs qualify unless the provider is Codex.
    fun isNativeAttachment(mime: String, provider: ProviderKind?): Boolean {
        // Parameters are dropped before comparing, so "image/PNG; q=1" becomes "image/PNG" and
        // then matches case-insensitively.
        val type = mime.substringBefore(';').trim()
        if (type.startsWith("image/", ignoreCase = true)) return true
        return type.equals("application/pdf", ignoreCase = true) && provider != ProviderKind.CODEX
    }
}
