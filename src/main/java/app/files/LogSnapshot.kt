/*
 * One read of a log: its text plus optional package progress.
 */
package app.files

import app.runtime2.PackageProgress

data class LogSnapshot(
    val text: String,
    val packages: PackageProgress?
)
