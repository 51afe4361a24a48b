/*
 * Bundles a parsed question request with its list of question IDs.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.QuestionRequest

internal data class ParsedCodexQuestion(
    val request: QuestionRequest,
    val questionIds: List<String>,
)
