/*
 * Why an attachment was dropped instead of sent (Drop.reason): the importer's one case is a binary
 * file that cannot be read as text.
 */
package app.runtime2

enum class AttachmentReason {
    BINARY_NOT_READABLE,
}
