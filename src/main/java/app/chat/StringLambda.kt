/*
 * The body of a card that shows one string (ListItemContent kind 5 passes kind 25): the text with
 * the card's padding.
 */
package app.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("UNUSED_PARAMETER")
fun StringLambda(value: String, kind: Int): @Composable () -> Unit = {
    Text(value, Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
}
