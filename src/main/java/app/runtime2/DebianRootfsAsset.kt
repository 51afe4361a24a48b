/*
 * Root filesystem download described by blob URL, SHA-256 digest and byte size.
 */
package app.runtime2

data class DebianRootfsAsset(val blobUrl: String, val sha256: String, val sizeBytes: Long)
