/*
 * The file list's audio-file icon (files/FileIcons): the library's Filled.AudioFile.
 */
package app.runtime2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.ui.graphics.vector.ImageVector

object MathUtils {
    @JvmStatic
    fun audioIcon(): ImageVector = Icons.Filled.AudioFile
}
