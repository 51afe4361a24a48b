/*
 * Runs one of many small lambdas, chosen by kind, each reading its argument and its captured value
 * cast to the types that branch expects. Callers build an instance with a kind and a matching
 * capture. invoke casts both and returns the branch's result, or Unit for branches that only act.
 * The branches cover MCP config editing, session and catalog checks, state-flow updates,
 * serializer descriptor building, Compose list content, day usage rows, log tail reading and
 * status-line parsing. A kind paired with the wrong kind of capture fails at the cast with
 * ClassCastException.
 */
package app.actions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import app.agent.Agent
import app.agent.AgentSelection
import app.chat.QueuedPrompt
import app.compose.DataSource
import app.dispatch2.ProjectActionsUiState
import app.dispatch2.ProjectActionsViewModel
import app.runtime2.AntigravityController
import app.runtime2.SetupStep as AntigravityControllerState
import app.runtime2.ChatController
import app.runtime2.InstallingProgress
import app.runtime2.InstallingStep
import app.runtime2.AntigravityManager as JsonLineParser
import app.runtime2.LogTailReader
import app.runtime2.RuntimeCommandRunner
import app.session.RuntimeCatalogState
import app.session.SessionMonitor
import app.settings.ListItemContent
import app.settings.SettingsListState
import app.usage.DayUsage
import app.usage.UsageTotals
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.time.LocalDate
import java.util.Locale
import kotlin.jvm.internal.Ref
import androidx.compose.material3.SheetValue

/**
 * kind selects the branch in invoke and captured is the value that branch casts and reads, so the
 * two must always be set as a matching pair.
 */
class DispatchingAction(@JvmField val kind: Int, @JvmField val captured: Any?) : (Any?) -> Any? {

    /**
     * The no-argument form is kind 27 with captured false, so it only reports whether the argument
     * is a regular file.
     */
    constructor() : this(27, false)

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(a: Any?): Any? {
        // Shared result for the branches that run only for their side effects.
        val u = Unit
        val c = captured
        return when (kind) {
            // Disables the three bundled MCP entries when an "mcp" object exists, then adds or
            // removes the hosting entry depending on whether a usable key is stored.
            0 -> {
            val root = a as JSONObject
            var mcp = root.optJSONObject("mcp")
            if (mcp != null) {
                mcp.optJSONObject("and-code-schedule")?.put("enabled", false)
                mcp.optJSONObject("and-code-settings")?.put("enabled", false)
                mcp.optJSONObject("and-code-android")?.put("enabled", false)
            }
            val share = c as ChatShare
            val token = share.preferenceStore.prefs.getString("bangunweb_hosting_key", null)
                ?.takeUnless { !share.authChecker.hasKey("bangunweb") || it.isBlank() }
            if (token == null) {
                mcp?.remove("bangunweb-hosting")
            } else {
                // The "mcp" object is created only when there is an entry to add, so a removal
                // never creates an empty object.
                if (mcp == null) {
                    mcp = JSONObject()
                    root.put("mcp", mcp)
                }
                mcp.put(
                    "bangunweb-hosting",
                    JSONObject()
                        .put("type", "remote")
                        .put("url", "https://bangunweb.com/api/mcp")
                        .put("headers", JSONObject().put("Authorization", "Bearer $token"))
                        .put("enabled", true),
                )
            }
            u
        }
            // Replaces a regex match with the captured object's value under the first group's
            // name; a null object, a missing key or a blank value keeps the matched text. For
            // example, group "name" with {"name":"x"} yields "x".
            1 -> run {
            val m = a as MatchResult
            (c as JSONObject?)?.optString(m.groupValues[1])?.takeUnless { it.isBlank() } ?: m.value
        }
            2 -> (c as SessionMonitor).state.value.activeSessionIds.contains(a as String)
            3 -> a as String == (c as RuntimeCatalogState).titleKey
            // Splits a path at its last slash and returns (parent, name) only when the parent is
            // in the captured set. With no slash both halves are the whole path, so "a" yields
            // ("a", "a") if "a" is in the set.
            4 -> {
            val path = a as String
            val parent = path.substringBeforeLast('/', path).takeIf { it in (c as Set<*>) }
            parent?.let { it to path.substringAfterLast('/', path) }
        }
            // Runs the candidate binary with --version and returns the first non-blank output
            // line; a nonzero exit or blank output throws.
            5 -> {
            val active = a as File
            val result = (c as RuntimeCommandRunner).executeWithDefaults(
                "/usr/local/bin/${active.name} --version",
                timeout = 30L,
            )
            require(result.exitCode == 0) { "OpenCode update candidate validation failed: ${result.output}" }
            result.output.lineSequence().firstOrNull { it.isNotBlank() }
                ?: error("OpenCode update candidate returned no version")
        }
            6 -> {
            val actionId = a as String
            val flow = (c as ProjectActionsViewModel).uiStateFlow
            var old: ProjectActionsUiState
            var new: ProjectActionsUiState
            // Rereads, copies and retries compareAndSet until no other writer changed the value in
            // between, so no concurrent update is lost. A null run stays null; otherwise actionId
            // is set and cancelling and error are cleared.
            do {
                old = flow.value
                val current = old.run
                new = old.copy(run = current?.copy(actionId = actionId, cancelling = false, error = null))
            } while (!flow.compareAndSet(old, new))
            u
        }
            7 -> run {
            if (a as Boolean) (c as DataSource).launch(null)
            u
        }
            // Keeps, in order, every queued prompt whose id differs from the captured prompt's id,
            // so all duplicates of that id are dropped.
            8 -> (a as List<*>).filter { (it as QueuedPrompt).message.id != (c as QueuedPrompt).message.id }
            9 -> {
            val listState = c as LazyListState
            // The list counts as at the top only at index 0 with zero scroll offset; the result is
            // true when the value is not Hidden or the list is at the top.
            val atTop = listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
            (a as SheetValue) != SheetValue.Hidden || atTop
        }
            10 -> {
            // Returns the captured selection only when it holds this same agent instance, compared
            // by identity, not equals; otherwise null.
            val agent = a as Agent
            (c as AgentSelection?)?.takeIf { it.agent === agent }
        }
            // Builds two elements: a "type" string and a contextual "value" whose serial name
            // wraps the base class's simple name, such as
            // "kotlinx.serialization.Polymorphic<Shape>" for a base class Shape.
            11 -> {
            val builder = a as ClassSerialDescriptorBuilder
            builder.element("type", String.serializer().descriptor)
            builder.element(
                "value",
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic<" + (c as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                    SerialKind.CONTEXTUAL,
                ),
            )
            builder.annotations = emptyList()
            u
        }
            12 -> {
            val entries = (c as SettingsListState.Loaded).items
            (a as LazyListScope).items(entries.size, itemContent = ListItemContent(0, entries) as @Composable LazyItemScope.(Int) -> Unit)
            u
        }
            13 -> {
            val content = c as @Composable () -> Unit
            (a as LazyListScope).item { content() }
            u
        }
            // Describes the element at index as "name: serialName", for example "id:
            // kotlin.String".
            14 -> {
            val index = a as Int
            val descriptor = c as SerialDescriptor
            descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
        }
            15 -> {
            (a as ClassSerialDescriptorBuilder).annotations = emptyList()
            u
        }
            16 -> {
            val index = a as Int
            val descriptor = c as SerialDescriptor
            descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
        }
            // True for dates on or before the captured date, so the bound is inclusive.
            17 -> !(a as LocalDate).isAfter(c as LocalDate)
            18 -> {
            val date = a as LocalDate
            // Dates missing from the map get an empty UsageTotals, so every date still produces a
            // row.
            DayUsage(date, (c as HashMap<*, *>)[date] as UsageTotals? ?: UsageTotals())
        }
            19 -> {
            (a as SemanticsPropertyReceiver).contentDescription =
                String.format(Locale.getDefault(), "%,d", (c as UsageTotals).totalTokens)
            u
        }
            20 -> {
            // Stores the node under the tree encoder's current tag (kotlinx's private putElement(currentTag, node), by its public form).
            (c as JsonEncoder).encodeJsonElement(a as JsonElement)
            u
        }
            21 -> {
            (c as Ref.ObjectRef<JsonElement>).element = a as JsonElement
            u
        }
            22 -> {
            with(a as Placeable.PlacementScope) { (c as Placeable).place(0, 0) }
            u
        }
            23 -> {
            val progress = a as Float
            val state = (c as AntigravityController).state
            // Assigns a new copied state so observers see a change; the step label is left empty.
            state.value = state.value.copy(progress = InstallingProgress(progress, ""))
            u
        }
            24 -> (a as String).takeUnless { it.isBlank() }?.let { jsonText ->
            runCatching { (c as Json).parseToJsonElement(jsonText) as? JsonObject }.getOrNull()
        }
            25 -> {
            // The when is exhaustive over the three states, each mapped to a string resource that
            // is posted as an installing step.
            val res = when (a as AntigravityControllerState) {
                AntigravityControllerState.CHOOSE_PROFILE -> R.string.opencode_agent_model
                AntigravityControllerState.AUTHORIZATION_READY -> R.string.runtime_error
                AntigravityControllerState.COMPLETE -> R.string.settings_language
            }
            (c as ChatController).post(InstallingStep(res))
            u
        }
            26 -> {
            val parser = c as JsonLineParser
            val line = a as String
            // Lines that are not valid JSON, or not an object, become null rather than throwing.
            runCatching { parser.json.parseToJsonElement(line).jsonObject }.getOrNull()
        }
            // A true capture short-circuits, so the file is not checked at all.
            27 -> (c as Boolean?) == true || (a as File).isFile
            28 -> {
            val targetFile = a as File
            val maxChars = (c as LogTailReader).maxChars
            // Any failure while reading becomes a "name: message" string instead of an exception.
            runCatching {
                // A UTF-8 character takes at most 4 bytes, so this many bytes cover the last maxChars characters.
                val bytesPerChar = 4L
                val maxBytes = maxChars * bytesPerChar
                RandomAccessFile(targetFile, "r").use { raf: RandomAccessFile ->
                    val start = (raf.length() - maxBytes).coerceAtLeast(0L)
                    raf.seek(start)
                    val bytes = ByteArray((raf.length() - start).toInt())
                    raf.readFully(bytes)
                    String(bytes, Charsets.UTF_8).takeLast(maxChars)
                }
            }.getOrElse { err -> "${targetFile.name}: ${err.message.orEmpty()}" }
        }
            else -> (a as String).let { line ->
            // Porcelain status line: two status characters, a space, then the path ("old -> new" for renames).
            val status = line.take(2).trim()
            // Trimming the status makes " M" and "M " both read as "M". For "R  a.txt -> b.txt",
            // the status is "R", the path is "b.txt", and the kind is "renamed". A blank status or
            // an empty path gives null.
            if (status.isNotEmpty()) line.drop(3).trim().substringAfter(" -> ").trim('"').takeIf { it.isNotEmpty() }?.let { path ->
                val stats = (c as Map<*, *>)[path] as Pair<*, *>? ?: (0 to 0)
                val added = (stats.first as Number).toInt()
                val removed = (stats.second as Number).toInt()
                OpenCodeFileChange(path, path, null, added, removed, added, removed, when {
                    // Only the first status character decides the kind: untracked "??" and "A"
                    // both mean added, and any unlisted code falls through to modified.
                    status.startsWith('?') || status.startsWith('A') -> "added"
                    status.startsWith('D') -> "deleted"
                    status.startsWith('R') -> "renamed"
                    else -> "modified"
                })
            } else null
        }
        }
    }

}
