/*
 * Names an attachment file and a reason, which defaults to BINARY_NOT_READABLE.
 */
package app.runtime2

data class Drop(val filename: String, val reason: AttachmentReason = AttachmentReason.BINARY_NOT_READABLE)
