package app.chat2

import app.provider.ProviderKind
import app.session.ActiveChatSession

/** What AttachmentImporter made of a picked file: the attachments to send and the names of the files it dropped. */
data class ImportedAttachments(val prepared: List<PreparedAttachment>, val failedFiles: List<String>)

/** The session's provider kind, which the attachment check (MimeTypes.isAttachable) takes, under the name the importer reads. */
internal val ActiveChatSession.modelId: ProviderKind get() = agent
