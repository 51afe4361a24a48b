/*
 * A callable object that launches runConnectionTest in the given scope with its test, status
 * holder and context each time it is invoked. As a data class, two instances with equal fields
 * compare equal.
 */
package app.workspace

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal data class TestConnectionAction(
    private val scope: CoroutineScope,
    private val connectionTest: suspend (File) -> Unit,
    private val statusState: MutableState<String?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch { runConnectionTest(connectionTest, statusState, context) }
    }
}
