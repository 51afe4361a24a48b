/*
 * Wraps a single prompt attachment in its own result type.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptAttachment

data class SendAsIs(val attachment: PromptAttachment)
