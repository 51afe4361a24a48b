/*
 * The GitHub star prompt: a dialog with the project's star count that asks the user to star it.
 * The first prompt offers "Later" (it comes back once, after a finished session), the second one
 * "No thanks". MainScreenContent calls it from lowered code with the composer in hand.
 */
package feature

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import com.dalvaro.andcode.R

object PromptDialog {
    /** [count] is the star count, null while unknown; [second] marks the prompt shown again. */
    fun show(count: Int?, second: Boolean, onStar: () -> Unit, onDecline: () -> Unit, composer: Composer, changed: Int) {
        composeCall(composer, changed) {
            AlertDialog(
                onDismissRequest = onDecline,
                title = { Text(stringResource(R.string.github_star_prompt_title)) },
                text = {
                    Column {
                        Text(stringResource(R.string.github_star_description))
                        if (count != null) Text(stringResource(R.string.github_star_count, count))
                    }
                },
                confirmButton = { TextButton(onClick = onStar) { Text(stringResource(R.string.github_star)) } },
                dismissButton = {
                    TextButton(onClick = onDecline) {
                        Text(stringResource(if (second) R.string.github_star_no_thanks else R.string.github_star_later))
                    }
                },
            )
        }
    }
}
