/*
 * Package download described by name, URL, SHA-256 digest and size; the name has a default.
 */
package app.runtime2

data class DebianPackageAsset(val name: String = "bsdutils", val url: String, val sha256: String, val sizeBytes: Long)
