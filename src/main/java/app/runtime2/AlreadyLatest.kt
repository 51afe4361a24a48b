/*
 * An update status saying the given version is already the newest.
 */
package app.runtime2

data class AlreadyLatest(val version: String) : UpdateStatus
