package app.chat

import com.dalvaro.andcode.core.api.OpenCodeSession

/** A session as the session lists (child sessions included) show it. */
data class SessionListItem(val session: OpenCodeSession)
