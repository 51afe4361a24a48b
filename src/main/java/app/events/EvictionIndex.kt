package app.events

import com.dalvaro.andcode.core.api.OpenCodeEvent

/** Which server events show that a session's run is making progress. */
object EvictionIndex {
    fun countsAsActivity(event: OpenCodeEvent): Boolean = when (event) {
        is OpenCodeEvent.MessageUpdated,
        is OpenCodeEvent.MessagePartUpdated,
        is OpenCodeEvent.MessagePartDelta,
        is OpenCodeEvent.PermissionAsked,
        is OpenCodeEvent.QuestionAsked,
        is OpenCodeEvent.SessionStatusChanged,
        -> true
        else -> false
    }
}
