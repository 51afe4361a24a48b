package app.bridge

import app.session.UsageProgress
import app.usage.UsageViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow collector whose [kind] picks what each collected value updates on [owner]:
 * 9, the usage screen's progress (UsageViewModel's usage scan).
 */
class ChatUpdateAction(
    private val kind: Int,
    private val owner: Any?,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            9 -> (owner as UsageViewModel).applyProgress(value as UsageProgress)
        }
    }
}
