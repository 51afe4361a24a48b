/*
 * Wraps a single prompt attachment so it is sent as text.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptAttachment

internal data class SendAsText(val attachment: PromptAttachment)
