/*
 * Packs many small callbacks into one function object: each instance holds three untyped captured
 * values and an integer kind, and invoke casts those values back to the types that kind needs,
 * then runs the matching branch. The branches cover JSON config edits for providers and MCP
 * servers, Compose LazyList content builders, state updates for search, selection and permission
 * toggles, process-exit handling, progress scaling and navigation. Instances share no state of
 * their own. All mutation goes through the MutableState, controller and manager objects passed in.
 * Each kind must be paired with arguments of exactly the types its branch casts to, or invoke
 * fails with ClassCastException.
 */
package app.actions

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.account.AccountStatusCard
import app.account.AccountUiState
import app.account.BillingHeader
import app.account.BillingRow
import app.account.EmptyBalanceRow
import app.account.FooterNote
import app.account.InfoText
import app.account.LoadingRow
import app.account.UsageHeader
import app.account.UsageRow
import app.archive.ArchiveUiState
import app.archive.searchArchive
import app.build.BuildResult
import app.chat.ChatViewModel
import app.chat2.DrawerRecentSession
import app.chat2.closeDrawer
import app.chat2.sendBitmapAttachment
import app.files.isDisplayable
import app.knowledge.KnowledgeItem
import app.knowledge.LinkRow
import app.permissions.PermissionContext
import app.router.DeferredActionRunnable
import app.routes.AppRoutes
import app.runtime2.JsonRpcClient
import app.runtime2.McpConfigManager
import app.runtime2.McpServerSpec
import app.runtime2.ModelListRunner
import app.runtime2.PermissionMode
import app.runtime2.ProcessManager
import app.runtime2.UsageEntry
import app.settings.SettingsFooter
import app.settings.SettingsHeader
import app.settings.SettingsLinks
import app.settings.SettingsVersion
import app.settings.ToolSection
import app.workspace.WorkspaceConnection
import app.workspace.WorkspaceSession
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The three slots have no fixed meaning. Each kind reads them as different types, and p1 is the
 * per-call argument, such as a JSON object, a query string or a LazyListScope.
 */
class ActionDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Takes the String in the middle position but stores it in second, so callers of this overload
     * pass third before second.
     */
    constructor(first: Any?, third: Any?, second: String, kind: Int) : this(first, second, third, kind)

    /**
     * Always builds a kind 18 instance, with the PermissionContext in first and the NavController
     * in third.
     */
    constructor(second: String?, first: PermissionContext, third: NavController) : this(first, second, third, 18)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Every branch yields Unit except kind 2, which returns a new DeferredActionRunnable built
        // from the three captured states. Any kind not listed, including negative values, falls to
        // the final else branch.
        return when (kind) {
            0 -> {
                val o = p1 as JSONObject
                val allowed = (third as ChatShare).providerRegistry.providers().map { it.id }
                val generated = first as JSONObject
                val primaryModel = second as String
                val provider =
                    o.optJSONObject("provider") ?: JSONObject().also { o.put("provider", it) }
                provider.put(
                    "bangunweb",
                    JSONObject()
                        .put("npm", "@ai-sdk/openai-compatible")
                        .put("name", "Example Router")
                        .put("options", JSONObject().put("baseURL", "https://router.example/v1"))
                        .put("models", generated),
                )
                // Starts from every registered provider id and appends bangunweb; distinct drops
                // the duplicate if the registry already lists it.
                o.put("enabled_providers", JSONArray(allowed.plus("bangunweb").distinct()))
                // Example: generated keys a and b give the set bangunweb/a and bangunweb/b. A
                // model of bangunweb/c or a blank one is then replaced by primaryModel, while
                // other/x is left alone.
                val generatedIds = generated.keys().asSequence().map { "bangunweb/$it" }.toSet()
                // Replace model choices that are empty or point at a model this provider no longer offers.
                for (field in arrayOf("model", "small_model")) {
                    val current = o.optString(field)
                    if (current.isBlank() || (current.startsWith("bangunweb/") && current !in generatedIds)) {
                        o.put(field, primaryModel)
                    }
                }
                o.put("share", "disabled")
                // Seeds a default permission block only when none exists, so an existing
                // permission object is never overwritten.
                if (!o.has("permission")) {
                    o.put(
                        "permission",
                        JSONObject().put(
                            "external_directory",
                            JSONObject().put("*", "ask").put("/tmp/*", "allow"),
                        ),
                    )
                }
                Unit
            }
            1 -> {
                val newQuery = p1 as String
                (second as MutableState<String>).value = newQuery
                val matched = searchArchive(newQuery, (first as ArchiveUiState).chats)
                    .mapTo(HashSet()) { it.key }
                val expanded = third as MutableState<Set<Any?>>
                // Union only adds keys, so chats expanded by an earlier query stay expanded when
                // the query narrows or is cleared.
                expanded.value = expanded.value.union(matched)
                Unit
            }
            2 -> {
                DeferredActionRunnable(
                    (first as MutableState<*>),
                    (second as MutableState<*>),
                    (third as MutableState<*>),
                    3,
                )
            }
            3 -> {
                val next = p1 as String
                val previous = first as MutableState<String?>
                // Clears the two dependent states only when the value actually changes. Repeating
                // the same string keeps them.
                if (next != previous.value) {
                    (second as MutableState<Any?>).value = null
                    (third as MutableState<Any?>).value = null
                }
                previous.value = next
                Unit
            }
            4 -> {
                val granted = (first as () -> Boolean)()
                val state = third as MutableState<Boolean>
                state.value = granted
                // state.value was just set to granted, so the follow-up action runs only when the
                // check returned true.
                if (state.value) {
                    (second as () -> Any?)()
                }
                Unit
            }
            5 -> {
                val block = p1 as LazyListScope
                val tools = first as List<Pair<String, String>>
                val onEdit = second as (String) -> Unit
                val onDelete = third as (String) -> Unit
                // The tool name is the item key, so names must be unique, because LazyList rejects
                // duplicate keys.
                block.items(tools, key = { it.first }) { (name, request) ->
                    ToolSection(
                        toolName = name,
                        request = request,
                        onEdit = onEdit,
                        onDelete = onDelete,
                    )
                }
                Unit
            }

            6 -> {
                val block = p1 as LazyListScope
                val onItemClick = first as (Any?) -> Any?
                block.item { SettingsHeader(onItemClick) }
                block.item { SettingsLinks(onItemClick) }
                val label = second as String
                val detail = third as String
                block.item { SettingsVersion(label, detail) }
                block.item { SettingsFooter() }
                Unit
            }
            7 -> {
                p1 as UsageEntry
                // Choosing FULL_ACCESS while it is not already current only raises the third flag
                // and does not apply the choice. Every other choice, including reselecting the
                // current FULL_ACCESS, goes straight to the second callback.
                if (p1 == UsageEntry.FULL_ACCESS && p1 != first as UsageEntry) {
                    (third as MutableState<Boolean>).value = true
                } else {
                    (second as (UsageEntry) -> Unit)(p1)
                }
                Unit
            }
            8 -> {
                p1 as PermissionMode
                // Same rule as kind 7, applied to PermissionMode values.
                if (p1 == PermissionMode.FULL_ACCESS && p1 != first as PermissionMode) {
                    (third as MutableState<Boolean>).value = true
                } else {
                    (second as (PermissionMode) -> Unit)(p1)
                }
                Unit
            }
            // Lowers the second flag and raises the third before forwarding p1 to the first
            // callback.
            9 -> {
                (second as MutableState<Boolean>).value = false
                (third as MutableState<Boolean>).value = true
                (first as (Any?) -> Any?)(p1)
                Unit
            }

            10 -> {
                val block = p1 as LazyListScope
                val onAction = third as (Any?) -> Any?
                val expanded = second as MutableState<Boolean>
                val state = first as AccountUiState
                // The status card always comes first and the footer last. The sections between
                // depend on the loading flag and on which entry lists are filled.
                block.item { AccountStatusCard(expanded, state, onAction) }
                if (state.balanceLoading) {
                    block.item { LoadingRow() }
                }
                // The empty row needs loading finished, a non-blank error, and no usage or billing
                // entries. A result with either list filled shows that list instead.
                if (!state.balanceLoading && state.balanceError.isNotBlank() && state.billingEntries.isEmpty() && state.usageEntries.isEmpty()) {
                    block.item { EmptyBalanceRow() }
                }
                if (state.usageEntries.isNotEmpty()) {
                    block.item { UsageHeader(state) }
                    // Entry ids are used as keys and must be unique within each list.
                    block.items(state.usageEntries, key = { it.id }) { UsageRow(it) }
                }
                if (state.billingEntries.isNotEmpty()) {
                    block.item { BillingHeader(state) }
                    block.items(state.billingEntries, key = { it.id }) { BillingRow(it) }
                }
                state.balanceMessage?.let { message ->
                    block.item { InfoText(message) }
                }
                block.item { FooterNote() }
                Unit
            }
            11 -> {
                val block = p1 as LazyListScope
                val linkItems = first as List<KnowledgeItem>
                val onOpen = third as (KnowledgeItem) -> Unit
                val selected = second as String
                // Every row receives the same selected string alongside its own item, and the item
                // id is the list key.
                block.items(linkItems, key = { it.id }) { item ->
                    LinkRow(item, selected, onOpen)
                }
                Unit
            }

            12 -> {
                val o = p1 as JSONObject
                val manager = first as McpConfigManager
                val agentId = second as String
                // Falls back to a fresh object when the agent has no servers block yet. The put at
                // the end attaches it, so the block exists afterwards.
                val servers = o.optJSONObject(manager.serversKey(agentId)) ?: JSONObject()
                val spec = third as McpServerSpec
                val command = spec.command
                // A command takes precedence over a url. Only when command is null is spec.url
                // required, and requireNotNull throws if it is null too.
                val value = when {
                    command != null -> {
                        val entry: JSONObject
                        // Example with command npx srv: opencode keeps the whole list as command,
                        // with type local and enabled true. claude gets type stdio, command npx
                        // and args srv. Any other agent gets the same split without a type. An
                        // empty command list throws from first().
                        if (agentId == "opencode") {
                            entry = JSONObject().put("type", "local")
                                .put("command", JSONArray(command))
                                .put("enabled", true)
                        } else if (agentId == "claude") {
                            entry = JSONObject().put("type", "stdio")
                                .put("command", command.first())
                                .put("args", JSONArray(command.drop(1)))
                        } else {
                            entry = JSONObject().put("command", command.first())
                                .put("args", JSONArray(command.drop(1)))
                        }
                        // opencode names the map environment and other agents env. An empty map
                        // adds no key.
                        if (spec.env.isNotEmpty()) entry.put(
                            if (agentId == "opencode") "environment" else "env",
                            JSONObject(spec.env),
                        )
                        entry
                    }
                    else -> {
                        val url = requireNotNull(spec.url)
                        val entry: JSONObject
                        // opencode gets type remote and claude gets type http. Other agents store
                        // the address under serverUrl instead of url.
                        if (agentId == "opencode") {
                            entry = JSONObject().put("type", "remote")
                                .put("url", url)
                                .put("enabled", true)
                        } else if (agentId == "claude") {
                            entry = JSONObject().put("type", "http").put("url", url)
                        } else {
                            entry = JSONObject().put("serverUrl", url)
                        }
                        if (spec.headers.isNotEmpty()) entry.put("headers", JSONObject(spec.headers))
                        entry
                    }
                }
                // Putting under spec.name replaces any existing server with the same name.
                servers.put(spec.name, value)
                o.put(manager.serversKey(agentId), servers)
                Unit
            }
            13 -> {
                val o = p1 as JSONObject
                val manager = first as McpConfigManager
                // Does nothing when the agent has no servers block or no server of that name.
                o.optJSONObject(manager.serversKey(second as String))?.remove(third as String)
                Unit
            }
            14 -> {
                val error = p1 as Throwable?
                val process = second as Process
                // Reads the late-set client from the shared reference and throws if it has not
                // been assigned yet.
                val client = ((third as Ref.ObjectRef<Any?>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property client has not been initialized")) as JsonRpcClient
                val owner = first as ProcessManager
                // exitValue throws while the process is still running, and runCatching turns that
                // into null.
                val exitCode = runCatching { process.exitValue() }.getOrNull()
                // The reason prefers the error message, then the exit code, for example exit code
                // 1, then a fixed fallback.
                val reason = error?.message
                    ?: exitCode?.let { "exit code $it" }
                    ?: "process exited"
                val message = owner.strings.context.getString(R.string.error_process_exited, reason)
                // Pending requests fail with the original error when there is one, otherwise with
                // an exception carrying the same message shown to the user.
                client.failPendingRequests(error ?: IllegalStateException(message))
                owner.showError(message)
                // Cleanup is launched in the owner's scope rather than run inline, so this
                // callback returns without waiting for it.
                owner.scope.launch {
                    owner.cleanUpProcess(process)
                }
                Unit
            }
            15 -> {
                val fraction = p1 as Float?
                // Map the download fraction onto the 5%..70% span of the overall progress.
                val progress = fraction?.let { it.coerceIn(0f, 1f) * 0.65f + 0.05f }
                val stage = (third as ModelListRunner).stageLabels.labelFor(second as String)
                (first as (Float?, String) -> Any?)(progress, stage)
                Unit
            }
            16 -> {
                val route = p1 as String
                // The drawer is closed before navigating, and launchSingleTop stops a repeat tap
                // on the current route from stacking another copy.
                closeDrawer(second as CoroutineScope, third as DrawerState)
                (first as NavController).navigate(route) { launchSingleTop = true }
                Unit
            }
            17 -> {
                val bitmap = p1 as Bitmap
                val context = second as Context
                val viewModel = third as ChatViewModel
                (first as CoroutineScope).launch {
                    sendBitmapAttachment(context, bitmap, viewModel)
                }
                Unit
            }
            // Saves the build result and notifies change listeners, then pops the back stack to
            // leave the screen.
            18 -> {
                val built = p1 as BuildResult
                val name = second as String?
                val access = first as PermissionContext
                if (name != null) {
                    access.store.save(built)
                    access.changes.notifyChanged()
                } else {
                    access.store.save(built)
                    access.changes.notifyChanged()
                }
                (third as NavController).popBackStack()
                Unit
            }
            19 -> {
                // Passes the session id, project id and new title to the first callback, then
                // clears the third state.
                val title = p1 as String
                val session = second as DrawerRecentSession
                (first as (Any?, Any?, Any?) -> Any?)(session.id, session.projectId, title)
                (third as MutableState<Any?>).value = null
                Unit
            }
            else -> {
                val change = p1 as OpenCodeFileChange
                // Changes that isDisplayable rejects are ignored. Displayable ones open the code
                // viewer built from the workspace base URL, the session directory and the change's
                // display path.
                if (isDisplayable(change)) {
                    val route = AppRoutes.codeViewerRoute(
                        (second as WorkspaceConnection).baseUrl(),
                        (third as WorkspaceSession).directory,
                        change.displayPath,
                    )
                    (first as NavController).navigate(route)
                }
                Unit
            }
        }
    }
}
