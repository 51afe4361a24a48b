package app.backend

/**
 * What a chat backend supports. The local backends build it positionally, in this order: an
 * uninstalled Claude Code turns off the first two; the flags for fork, summarize, config and
 * provider auth stay off where those calls are unsupported.
 */
data class BackendCapabilities(
    val supportsSessions: Boolean,
    val supportsInput: Boolean,
    val supportsAbort: Boolean,
    val isRemote: Boolean,
    val requiresLogin: Boolean,
    val supportsResume: Boolean,
    val queuesPromptsWhileRunning: Boolean,
    val supportsFork: Boolean,
    val supportsSummarize: Boolean,
    val supportsConfig: Boolean,
    val supportsProviderAuth: Boolean,
    val toolsEnabled: Boolean,
)
