package app.runtime2

import app.drag.JsonLookup
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class ChildPidReaderTest {
    private fun comm(pid: Long) = File("/proc/$pid/comm").readText().trim()

    @Test
    fun processTreeIsReadFromProcLeavesFirst() {
        val root = ProcessBuilder("sh", "-c", "sh -c 'sleep 30; true' & wait").start()
        try {
            val rootPid = root.pid()
            var tree = emptyList<Long>()
            val deadline = System.currentTimeMillis() + 10_000
            // The forked shell shows as "sh" until it has exec'd sleep: wait for both levels and the exec.
            while ((tree.size < 2 || runCatching { comm(tree[0]) }.getOrNull() != "sleep") && System.currentTimeMillis() < deadline) {
                tree = JsonLookup.descendantPids(rootPid, ChildPidReader.readChildPids)
            }
            assertEquals(listOf("sleep", "sh"), tree.map(::comm))
            assertEquals(listOf(tree[1]), ChildPidReader.readChildPids(rootPid))
        } finally {
            root.descendants().forEach { it.destroyForcibly() }
            root.destroyForcibly()
        }
    }
}
