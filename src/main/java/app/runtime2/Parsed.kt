/*
 * Pairs parsed events with messages, and both lists default to empty.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage

private data class Parsed(
    val events: List<OpenCodeEvent> = emptyList(),
    val messages: List<OpenCodeMessage> = emptyList(),
)
