/*
 * Optional log file and download progress, both absent by default.
 */
package app.runtime2

import java.io.File

data class InstallDetails(
    val logFile: File? = null,
    val download: DownloadProgress? = null,
)
