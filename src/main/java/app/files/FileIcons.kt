/*
 * Chooses and draws the icon for an entry in a file list. Folders always get the folder icon.
 * Files are matched by their lowercased last extension against a fixed table. Anything unmatched
 * gets a generic page icon, drawn from path data on first use and then kept in a shared cache
 * field. The chosen vector is shown through a Material Icon and tinted by whether the entry is a
 * folder.
 */
package app.files

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import app.chat.buildIcon
import app.chat.ui.ComposeUtils
import app.theme.DefaultIcons
import app.preview.CharPredicates
import app.runtime2.MathUtils
import app.runtime2.RuntimeUtils
import app.ui.util.UiHelpers

// Maps common file extensions to their icons.
internal object FileIcons {
    /**
     * Built once when the object is first used, so every icon function here runs eagerly at that
     * point; keys are lowercase, carry no dot, and several extensions share one icon.
     */
    val extensionIcons = mapOf(
        "kt" to CharPredicates.codeIcon(),
        "kts" to CharPredicates.codeIcon(),
        "java" to CharPredicates.codeIcon(),
        "py" to CharPredicates.codeIcon(),
        "js" to CharPredicates.codeIcon(),
        "ts" to CharPredicates.codeIcon(),
        "tsx" to CharPredicates.codeIcon(),
        "jsx" to CharPredicates.codeIcon(),
        "c" to CharPredicates.codeIcon(),
        "cpp" to CharPredicates.codeIcon(),
        "h" to CharPredicates.codeIcon(),
        "rs" to CharPredicates.codeIcon(),
        "go" to CharPredicates.codeIcon(),
        "rb" to CharPredicates.codeIcon(),
        "swift" to CharPredicates.codeIcon(),
        "md" to UiHelpers.createDescriptionIcon(),
        "txt" to UiHelpers.createDescriptionIcon(),
        "rst" to UiHelpers.createDescriptionIcon(),
        "json" to RuntimeUtils.dataObjectIcon(),
        "yaml" to RuntimeUtils.dataObjectIcon(),
        "yml" to RuntimeUtils.dataObjectIcon(),
        "toml" to RuntimeUtils.dataObjectIcon(),
        "xml" to RuntimeUtils.dataObjectIcon(),
        "html" to RuntimeUtils.dataObjectIcon(),
        "css" to RuntimeUtils.dataObjectIcon(),
        "gradle" to buildIcon(),
        "png" to ComposeUtils.getImageIcon(),
        "jpg" to ComposeUtils.getImageIcon(),
        "jpeg" to ComposeUtils.getImageIcon(),
        "gif" to ComposeUtils.getImageIcon(),
        "svg" to ComposeUtils.getImageIcon(),
        "webp" to ComposeUtils.getImageIcon(),
        "mp3" to MathUtils.audioIcon(),
        "wav" to MathUtils.audioIcon(),
        "mp4" to ComposeUtils.getVideoFileIcon(),
        "mov" to ComposeUtils.getVideoFileIcon(),
        "sh" to RuntimeUtils.terminalIcon(),
        "bash" to RuntimeUtils.terminalIcon(),
        "zsh" to RuntimeUtils.terminalIcon(),
        "bat" to RuntimeUtils.terminalIcon(),
        "cfg" to DefaultIcons.settingsIcon(),
        "ini" to DefaultIcons.settingsIcon(),
        "properties" to DefaultIcons.settingsIcon(),
        "env" to DefaultIcons.settingsIcon(),
    )

    /**
     * The modifier is passed straight to Icon, so callers set its size and placement.
     */
    @Composable
    fun FileIcon(
        fileName: String,
        isFolder: Boolean = false,
        expanded: Boolean = false,
        modifier: Modifier = Modifier,
    ) {
        // Logic to determine icon type
        val icon = if (isFolder) {
            // Folders skip the extension lookup entirely, so a folder named like a file still gets
            // the folder icon.
            CharPredicates.folderIcon()
        } else {
            // Check for common file extensions
            val extension = fileName.substringAfterLast('.', "").lowercase()
            // For example, "Main.KT" gives "kt" and the code icon; "archive.tar.gz" gives "gz",
            // which misses; "Makefile" has no dot and yields "", which also misses, so both fall
            // back.
            extensionIcons[extension] ?: run {
                // Fallback icon, built once and cached
                CharPredicates.cachedGetInsertDriveFileIcon ?: run {
                    // A 24 by 24 dp icon on a matching 24-unit viewport, so path coordinates map
                    // one to one to dp.
                    val builder = ImageVector.Builder(
                        name = "Filled.InsertDriveFile",
                        defaultWidth = 24.0f.dp,
                        defaultHeight = 24.0f.dp,
                        viewportWidth = 24.0f,
                        viewportHeight = 24.0f,
                        autoMirror = false,
                    )
                    // Draws a page with rounded corners spanning (4,2) to (20,22) whose top right
                    // corner is cut by a diagonal, then a second closed triangle for the fold.
                    val path = PathBuilder().apply {
                        moveTo(6.0f, 2.0f)
                        curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                        lineTo(4.0f, 20.0f)
                        curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 1.99f, 2.0f)
                        lineTo(18.0f, 22.0f)
                        curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        lineTo(20.0f, 8.0f)
                        lineToRelative(-6.0f, -6.0f)
                        lineTo(6.0f, 2.0f)
                        close()
                        moveTo(13.0f, 9.0f)
                        lineTo(13.0f, 3.5f)
                        lineTo(18.5f, 9.0f)
                        lineTo(13.0f, 9.0f)
                    }
                    // Filled solid black; the Icon below replaces the color with its tint.
                    builder.addPath(
                        pathData = path.nodes,
                        pathFillType = DefaultFillType,
                        fill = SolidColor(Color.Black),
                    )
                    val built = builder.build()
                    // Storing the result means later calls skip the build and reuse this same
                    // vector.
                    CharPredicates.cachedGetInsertDriveFileIcon = built
                    built
                }
            }
        }

        // Folders use the primary color, files a muted one
        Icon(
            imageVector = icon,
            contentDescription = UiHelpers.stringRes(2131755275),
            modifier = modifier,
            tint = if (isFolder) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
