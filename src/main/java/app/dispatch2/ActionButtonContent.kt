/*
 * Shows the text for a button chosen by opcode. Opcodes 1 and 3 share one string resource, and any
 * unknown opcode falls back to the filled button's text.
 */
package app.dispatch2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Button labels: 0-3 are text buttons, 4 is the outlined button, anything else the filled button.
@Composable
internal fun ActionButtonContent(opcode: Int) {
    when (opcode) {
        0 -> Text(stringResource(2131756060))
        1 -> Text(stringResource(2131755237))
        2 -> Text(stringResource(2131756046))
        3 -> Text(stringResource(2131755237))
        4 -> Text(stringResource(2131756056))
        else -> Text(stringResource(2131756039))
    }
}
