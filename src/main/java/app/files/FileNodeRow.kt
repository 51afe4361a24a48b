/*
 * Draws one entry of a file list as a full-width clickable row between dividers, with an edit
 * button only when the caller supplies an open action.
 */
package app.files

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileNode

/** A file browser row: a tap opens the node; [onOpen] (files only) opens it in the editor. */
@Composable
fun FileNodeRow(
    node: OpenCodeFileNode,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
    onOpen: ((Boolean) -> Unit)?,
    modifier: Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        // The top divider is drawn only for the first row, and every row but the last draws one
        // below itself. A list of rows therefore gets a line above the first entry and between
        // entries, but none below the last.
        if (isFirst) HorizontalDivider()
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Directories get a trailing slash, so a directory named src shows as src/. The weight
            // lets the name take the row's spare width and push the button to the end.
            Text(if (node.type == "directory") node.name + "/" else node.name, Modifier.weight(1f))
            // The edit button always calls onOpen with false.
            if (onOpen != null) TextButton(onClick = { onOpen(false) }) { Text(stringResource(R.string.edit_label)) }
        }
        if (!isLast) HorizontalDivider()
    }
}
