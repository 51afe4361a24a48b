/*
 * Runs an external command through CommandBuilder in one of two modes and turns what it prints
 * into a result. Mode 0 runs the command with the single argument "models" and returns its output
 * split into lines by ProviderIds.splitLines, or an empty list. Every other mode runs "/usage"
 * with JSON output and builds a RateLimit from the per-group usage buckets, or returns null. Both
 * paths build the same environment, start the process and read stdout with a time limit. If the
 * read fails or the process outlives it, the process is destroyed through the context.
 */
package app.runtime2

import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Acts as a no-argument function whose result type depends on mode: a list of strings for 0, and a
 * RateLimit or null otherwise, so callers must cast to match the mode they chose.
 */
class UsageFetcher(
    private val context: ProcessContext,
    private val config: RuntimeConfig,
    private val workDir: File,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val result: Any? = when (mode) {
            0 -> {
                // The parent directory is created first so the append redirect can open the file;
                // stderr from every run accumulates in this one file.
                val logFile = File(context.dataDir, "logs/agy-stderr.log").also { it.parentFile?.mkdirs() }
                synchronized(ProcessUtils.lock) {
                    val builder = CommandBuilder.buildCommand(config, workDir.absolutePath, listOf("models"), debug = false, workspacePath = "/workspace")
                    var pb = ProcessUtils.redirectInputFromNull(ProcessBuilder(builder).redirectError(ProcessBuilder.Redirect.appendTo(logFile)))
                    pb.environment().apply {
                        // The temp directory must exist before buildEnvironment receives it, and
                        // it is created again on each call.
                        val tmp = File(context.dataDir, "proot-tmp").also { it.mkdirs() }
                        putAll(CommandBuilder.buildEnvironment(config, tmp, context.tokenProvider()))
                    }
                    val process = pb.start()
                    // The output is kept only if the process also exits within 5 seconds after the
                    // read; otherwise stdout becomes null and the process is destroyed.
                    val stdout = ProcessUtils.readProcessOutput(process, 45_000L)?.takeIf { process.waitFor(5, TimeUnit.SECONDS) }
                    if (stdout != null) {
                        // A nonzero exit discards the output and gives an empty list, so failure
                        // and "no lines" look the same to the caller.
                        if (process.exitValue() == 0) ProviderIds.splitLines(stdout) else emptyList()
                    } else {
                        context.destroyProcess(process)
                        emptyList()
                    }
                }
            }
            else -> {
                synchronized(ProcessUtils.lock) {
                    val builder = CommandBuilder.buildCommand(config, workDir.absolutePath, listOf("--output-format", "json", "--print", "/usage"), debug = false, workspacePath = "/workspace")
                    var pb = ProcessUtils.redirectInputFromNull(ProcessBuilder(builder).redirectErrorStream(false))
                    pb.environment().apply {
                        val tmp = File(context.dataDir, "proot-tmp").also { it.mkdirs() }
                        putAll(CommandBuilder.buildEnvironment(config, tmp, context.tokenProvider()))
                    }
                    val process = pb.start()
                    // The timeout here is 30 seconds rather than the 45 used in mode 0; the same
                    // 5-second exit wait applies.
                    val stdout = ProcessUtils.readProcessOutput(process, 30_000L)?.takeIf { process.waitFor(5, TimeUnit.SECONDS) }
                    if (stdout != null) {
                        if (process.exitValue() == 0) {
                            // The timestamp is taken once the process has finished and before
                            // parsing, and it becomes fetchedAtMs.
                            val timestamp = System.currentTimeMillis()
                            val jsonString = stdout.trim()
                            // This return leaves the synchronized block, so blank output makes the
                            // whole result null.
                            if (jsonString.isBlank()) return@synchronized null
                            var jsonObj: JsonObject? = runCatching { ToolArguments.fieldJson.parseToJsonElement(jsonString).jsonObject }.getOrNull()
                            
                            // Fall back to the first line of the output that parses as a JSON object.
                            if (jsonObj == null) {
                                // Empty lines are skipped, and lines that parse as arrays or
                                // scalars fail the jsonObject cast and are passed over.
                                for (line in jsonString.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
                                    val parsed = runCatching { ToolArguments.fieldJson.parseToJsonElement(line).jsonObject }.getOrNull()
                                    if (parsed != null) {
                                        jsonObj = parsed
                                        break
                                    }
                                }
                            }
                            
                            // Groups are read from command.data.groups. A missing level or a wrong
                            // type anywhere on that path leaves groupsArr null, and the result is
                            // then null.
                            val data = (jsonObj?.get("command") as? JsonObject)?.get("data") as? JsonObject
                            val groupsArr = data?.get("groups") as? JsonArray
                            
                            groupsArr?.mapNotNull { groupParams ->
                                val g = groupParams as? JsonObject ?: return@mapNotNull null
                                // Groups whose name is missing or blank are dropped.
                                val groupName = (ToolArguments.getStringField(g, "name") ?: return@mapNotNull null).takeUnless { it.isBlank() } ?: return@mapNotNull null
                                
                                val fiveHour = arrayListOf<UsageWindow>()
                                val weekly = arrayListOf<UsageWindow>()
                                
                                (g["buckets"] as? JsonArray)?.forEach { bucketParams ->
                                    val b = bucketParams as? JsonObject ?: return@forEach
                                    // A bucket without a numeric remaining_fraction is skipped.
                                    val rem = (b["remaining_fraction"] as? JsonPrimitive)?.content?.toDoubleOrNull() ?: return@forEach
                                    // The used share is one minus the remaining share. For
                                    // example, 0.25 remaining gives 75%. A value of 1.2 gives -20,
                                    // clamped to 0, and -0.1 gives 110, clamped to 100.
                                    val pct = ((1.0 - rem) * 100.0).toFloat().coerceIn(0f, 100f)
                                    
                                    val resetIso = ToolArguments.getStringField(b, "reset_time")?.trim().orEmpty()
                                    // An unparseable ISO-8601 instant or a non-positive epoch
                                    // second leaves the reset time null rather than skipping the
                                    // bucket.
                                    val resetEpoch = if (resetIso.isBlank()) null else runCatching { Instant.parse(resetIso).epochSecond }.getOrNull()?.takeIf { it > 0 }
                                    
                                    val window = UsageWindow(usedPercent = pct, resetAtEpochSeconds = resetEpoch)
                                    
                                    // Window names are matched case-insensitively, and buckets
                                    // with any other window are ignored.
                                    when (ToolArguments.getStringField(b, "window")?.lowercase()) {
                                        "five_hour", "5h" -> fiveHour += window
                                        "weekly", "seven_day", "7d" -> weekly += window
                                    }
                                }
                                
                                // A later bucket of the same window replaces an earlier one.
                                val ih = fiveHour.lastOrNull()
                                val ww = weekly.lastOrNull()
                                // A group with neither window is dropped.
                                if (ih != null || ww != null) {
                                    // For example, "Pro Models (Beta)" becomes "pro models
                                    // (beta)", then "pro-models-beta-", then "pro-models-beta".
                                    // Non-ASCII letters also turn into dashes.
                                    val slug = groupName.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
                                    ModelGroup(slug, groupName, fiveHour = ih, weekly = ww)
                                } else {
                                    null
                                }
                            }?.takeIf { it.isNotEmpty() }?.let {
                                // If no group survives, the result is null rather than an empty
                                // RateLimit.
                                RateLimit(groups = it, fetchedAtMs = timestamp)
                            }
                        } else {
                            null
                        }
                    } else {
                        context.destroyProcess(process)
                        null
                    }
                }
            }
        }
        return result
    }
}
