package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

/** A model of the catalogue with the provider that serves it. */
data class ModelEntry(val provider: OpenCodeProvider, val model: OpenCodeModel)

/** A model list row: a tap selects it, the star marks it a favourite. */
@Composable
internal fun ModelRow(model: OpenCodeModel, selected: Boolean, enabled: Boolean, onSelect: () -> Unit, onFavorite: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onSelect).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (selected) "✓ ${model.name}" else model.name, Modifier.weight(1f))
        TextButton(onClick = onFavorite, enabled = enabled) { Text("☆") }
    }
}
