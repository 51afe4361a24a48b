/*
 * Produces a short chat title by running the agy CLI once in plan mode. It is skipped entirely
 * while other processes or ACP sessions are active.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest

/**
 * Asks the installed `agy --print` CLI for a title of at most six words for the chat that
 * [req] starts. Returns null while processes or sessions are busy, when agy isn't installed,
 * or when the CLI gives no usable line. Prefers a cached `flash` model with `low` effort and
 * falls back to the first cached model.
 */
private fun sessionTitleCoroutine(that: AntigravityProvider, req: PromptRequest): String? {
    if (that.processes.isNotEmpty()) return null
    if (that.acpTransport.inFlightSessions.isNotEmpty()) return null
    if (!that.isAgyInstalled()) return null
    val models = that.cachedItems
    val modelId = models?.firstOrNull { m -> m.base.startsWith("flash") && m.variant == "low" }
        ?: models?.firstOrNull()
    val prompt = "Reply with a title of at most 6 words for a chat that starts with the following " +
        "message. Reply with the title only, no quotes, no punctuation at the end, in the same " +
        "language as the message.\n\n" + req.text.take(2_000)
    val cmd = buildList {
        // Model flags only when a real model name is known.
        addAll(
            modelId?.fullName()?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { fullName ->
                    val name = ProviderIds.tokenSeparator.split(fullName).first()
                    // Only the first token of the name is parsed, and the placeholders `default`
                    // and `Fetching` add no flags, so agy uses its own default model.
                    if (fullName != "default" && name != "Fetching") {
                        ProviderIds.parseModelId(name, null).let { mp ->
                            listOf("--model", mp.base).let { mf ->
                                val ue = mp.variant
                                // For example, a parsed id with variant `low` adds `--model <base>
                                // --effort low`; without a variant only `--model` is passed.
                                if (ue != null) mf + listOf("--effort", ue) else mf
                            }
                        }
                    } else {
                        null
                    }
                } ?: emptyList(),
        )
        // Flags come first and the prompt last, after `--print`.
        addAll(AgyPermissionMode.PLAN.cliArgs)
        add("--print")
        add(prompt)
    }
    val runtime = that.runtimeProvider() ?: return null
    val out = runOrNull { runtime.exec(cmd, "") } ?: return null
    // Takes the first line that is non-empty after stripAnsiCsi and keeps at most 40 characters,
    // so a long title is cut mid-word.
    return out.lineSequence().map(SessionScreen::stripAnsiCsi).firstOrNull { it.isNotEmpty() }?.take(40)
}
