/*
 * Holds many unrelated two-argument callbacks in one Function2 type, and the constructor-fixed
 * dispatchIndex picks which body runs. Each branch casts p1 and p2 to the types its callers pass,
 * so pairing an index with the wrong arguments throws ClassCastException. The branches fold over
 * coroutine context elements, convert state to lists for Compose savers, update speeds, extract
 * archives, move files and start processes. Several branches only check the argument types and
 * return Unit.
 */
package app.runtime

import androidx.compose.runtime.saveable.SaverScope
import app.agent.Agent
import app.archive.ArchiveStream
import app.result.ResultPart
import app.runtime.internal.ChunkValue
import app.runtime2.ApiClientConfig
import app.runtime2.SpeedMonitor
import app.shared.AppSupport
import app.workspace.WorkspaceState
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.CoroutineContext

/** Two-argument callbacks shared by several call sites; [dispatchIndex] selects the body. */
class DispatchFunction(@JvmField val dispatchIndex: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (dispatchIndex) {
            0, 1 -> {
                val context = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // As a fold operation, this merges each element into the accumulated context.
                context.plus(element)
            }

            2 -> p1 == p2

            3 -> {
                val count = p1 as Int
                val element = p2 as CoroutineContext.Element
                // Counts every element whatever its type, so folding from 0 gives the context's
                // size.
                count + 1
            }

            // Counts CountElement entries; the element itself stands in for a count of zero.
            4 -> {
                val count = p1
                val element = p2 as CoroutineContext.Element
                if (element is CountElement) {
                    // A non-Int accumulator is a CountElement returned earlier and counts as 1.
                    // Folding from 0 over two CountElements gives the first element, then 1 + 1 =
                    // 2.
                    val current = count as? Int ?: 1
                    if (current == 0) element else current + 1
                } else {
                    count
                }
            }

            // Keeps the first CountElement found.
            5 -> {
                // A null accumulator means no CountElement has been seen yet.
                val found = p1 as CountElement?
                val element = p2 as CoroutineContext.Element
                found ?: if (element is CountElement) element else null
            }

            6 -> {
                val state = p1 as ChunkValue
                val element = p2 as CoroutineContext.Element
                state
            }

            // These indices only check that both arguments are Strings; the values are not used.
            7, 8, 13, 14, 16, 17 -> {
                p1 as String
                p2 as String
                Unit
            }

            9 -> {
                val part = p1 as ResultPart
                p2 as Float
                // The Float argument is checked but not used; the part is reset either way.
                part.reset()
                Unit
            }

            10 -> {
                p1 as String
                p2 as String?
                Unit
            }

            11 -> {
                p1 as String
                p2 as Boolean
                Unit
            }

            12 -> {
                p1 as SaverScope
                val agents = p2 as Set<Agent>
                // Saves the agent set as its ids, in the set's iteration order.
                agents.map { it.id }
            }

            15 -> {
                p1 as String
                p2 as Float
                Unit
            }

            18 -> {
                p1 as SaverScope
                val state = p2 as WorkspaceState
                // The list positions are the saved form, so reordering these fields changes what
                // each index holds.
                listOf(state.projectPath, state.workspacePath, state.branch, state.objective, state.enabled)
            }

            19 -> {
                p1 as Int
                val node = p2 as OpenCodeFileNode
                // The Int argument is ignored, and only the node's absolute value is returned.
                node.absolute
            }

            20, 21, 22, 23, 24 -> {
                val a = p1 as Long
                val b = p2 as Long?
                SpeedMonitor.INSTANCE.updateSpeed(a, b)
                Unit
            }

            25 -> {
                val archive = p1 as File
                val dest = p2 as File
                // Both streams close through use even if extraction throws, with an 8192-byte read
                // buffer.
                FileInputStream(archive).use { fis ->
                    ArchiveStream(BufferedInputStream(fis, 8192)).use { ai ->
                        AppSupport.extractArchive(ai, dest)
                    }
                }
                Unit
            }

            26 -> {
                val src = p1 as File
                val dest = p2 as File
                // The parent directories are created first because renameTo fails when the target
                // directory is missing. A failed move throws IllegalArgumentException naming both
                // files.
                dest.parentFile?.mkdirs()
                require(src.renameTo(dest)) { "Unable to move ${src.name} to ${dest.name}" }
                Unit
            }

            27 -> {
                val cmd = p1 as List<String>
                val env = p2 as Map<String, String>
                ProcessBuilder(cmd).apply {
                    redirectErrorStream(true)
                    // The inherited environment is cleared, so the child sees only env. Stderr is
                    // merged into stdout, and the returned Process is left for the caller to read.
                    environment().clear()
                    environment().putAll(env)
                }.start()
            }

            28 -> {
                p1 as Long
                val b = p2 as Long?
                ApiClientConfig.state
                Unit
            }

            else -> {
                p1 as SaverScope
                val items = p2 as Set<*>
                // Any index outside 0..28 lands here and copies the set into a new ArrayList.
                ArrayList(items)
            }
        }
    }
}
