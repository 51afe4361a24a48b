/*
 * Connects a nullable command and session to a timed preview run. The resulting command lands in
 * Compose MutableState, so any UI reading commandState recomposes when it changes.
 */
package app.preview

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * [command]와 [session]이 모두 있을 때만 [trigger]와 1000ms로 [runWithTimeout]을 실행한다 —
 * IO 디스패처에서 미리보기 명령을 준비하고, 결과가 있으면 [commandState]에 넣는다.
 */
internal suspend fun StartPreviewWithTimeout(
    command: String?,
    session: Agent?,
    trigger: Flow<Unit>,
    cwd: File,
    onOutput: MutableState<Any?>,
    commandState: MutableState<PreviewCommand?>,
) {
    command ?: return
    session ?: return
    runWithTimeout(trigger, 1000L) {
        // onOutput is passed straight to runPreviewCommand. A null result leaves the earlier
        // commandState value in place.
        val output = withContext(Dispatchers.IO) { runPreviewCommand(command, session, cwd, onOutput) }
        output?.let { commandState.value = it }
    }
}
