/*
 * Builds small tar.xz and .deb archives in memory and runs AppSupport's extraction on them. The
 * tests check file modes, symbolic and hard links, and paths that would land outside the
 * destination. tarXz writes the entries, extract feeds the compressed bytes to extractArchive, and
 * the .deb test wraps the tar in an ar container for extractDebDataArchive. A last test checks
 * verifySha256 against a small file.
 */
package app.shared

import org.apache.commons.compress.archivers.ar.ArArchiveEntry
import org.apache.commons.compress.archivers.ar.ArArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/** The runtime's package unpacking (a .deb's data.tar.xz) and the escape checks it rests on. */
@RunWith(RobolectricTestRunner::class)
class ArchiveExtractionTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The two entry kinds tarXz can write. The sealed interface lets its when cover both without
     * an else branch.
     */
    private sealed interface Entry
    /**
     * mode holds Unix permission bits. The default 0b110_100_100 is 0644: readable by all,
     * writable by the owner, not executable.
     */
    private data class Regular(val name: String, val text: String, val mode: Int = 0b110_100_100) : Entry
    /**
     * hard selects a tar hard link instead of a symbolic one. target is stored as the entry's link
     * name.
     */
    private data class Link(val name: String, val target: String, val hard: Boolean = false) : Entry

    private fun tarXz(vararg entries: Entry): ByteArray {
        val bytes = ByteArrayOutputStream()
        // Closing the tar stream through use also finishes the xz stream, so bytes only holds a
        // complete archive after this block.
        TarArchiveOutputStream(XZCompressorOutputStream(bytes)).use { tar ->
            for (entry in entries) {
                when (entry) {
                    is Regular -> {
                        val data = entry.text.toByteArray()
                        // The size goes into the header before the data is written, because the
                        // tar stream checks writes against the declared size.
                        tar.putArchiveEntry(TarArchiveEntry(entry.name).apply { size = data.size.toLong(); mode = entry.mode })
                        tar.write(data)
                    }
                    is Link -> tar.putArchiveEntry(
                        TarArchiveEntry(entry.name, if (entry.hard) TarArchiveEntry.LF_LINK else TarArchiveEntry.LF_SYMLINK).apply { linkName = entry.target }
                    )
                }
                // Also called for links, which carry no data.
                tar.closeArchiveEntry()
            }
        }
        return bytes.toByteArray()
    }

    /**
     * Only the xz layer is undone here; extractArchive reads the plain tar stream.
     */
    private fun extract(archive: ByteArray, root: File) =
        AppSupport.extractArchive(XZCompressorInputStream(ByteArrayInputStream(archive)), root)

    @Test
    fun aDebianPackagesDataIsUnpackedWithItsModesAndLinks() {
        // usr/bin/tool gets 0755, so it is executable. One link points at it by a relative name
        // and the other points at tool.conf by an absolute path.
        val data = tarXz(
            Regular("usr/bin/tool", "#!/bin/sh\n", 0b111_101_101),
            Regular("etc/tool.conf", "on"),
            Link("usr/bin/alias", "tool"),
            Link("usr/lib/conf", "/etc/tool.conf"),
        )
        val deb = temp.newFile("tool.deb")
        // An ar container with debian-binary ahead of data.tar.xz, the member order a .deb uses.
        ArArchiveOutputStream(deb.outputStream()).use { ar ->
            for ((name, body) in listOf("debian-binary" to "2.0\n".toByteArray(), "data.tar.xz" to data)) {
                ar.putArchiveEntry(ArArchiveEntry(name, body.size.toLong()))
                ar.write(body)
                ar.closeArchiveEntry()
            }
        }
        val root = File(temp.root, "rootfs")
        AppSupport.extractDebDataArchive(FileInputStream(deb), root)

        assertTrue(File(root, "usr/bin/tool").canExecute())
        assertFalse(File(root, "etc/tool.conf").canExecute())
        // Reading through the alias returns the tool's text and reports it executable, so the
        // symbolic link resolves to the extracted file.
        assertEquals("#!/bin/sh\n", File(root, "usr/bin/alias").readText())
        assertTrue(File(root, "usr/bin/alias").canExecute())
        // The absolute target /etc/tool.conf resolves inside root, as the "on" read back through
        // the link shows.
        assertEquals("on", File(root, "usr/lib/conf").readText())
        // Only the data member is unpacked; the package's other members are not written into root.
        assertFalse(File(root, "debian-binary").exists())
    }

    @Test
    fun entriesAndLinksThatLeaveTheDestinationAreRefused() {
        val root = temp.newFolder("dest")
        val outside = File(temp.root, "outside.txt").apply { writeText("secret") }

        // A name that climbs out with ../ throws, and no file is left beside the destination.
        assertThrows(IllegalArgumentException::class.java) { extract(tarXz(Regular("../evil", "x")), root) }
        assertFalse(File(temp.root, "evil").exists())
        // A hard link whose target lies outside the destination is refused in the same way.
        assertThrows(IllegalArgumentException::class.java) { extract(tarXz(Link("copy", "../outside.txt", hard = true)), root) }
        assertFalse(File(root, "copy").exists())

        // A name sharing the root's prefix is outside it, and a symbolic link out of the root stays unresolved.
        assertThrows(IllegalArgumentException::class.java) { extract(tarXz(Regular("../dest2/x", "x")), root) }
        // The escaping symlink is skipped without an exception. Extraction carries on to "kept",
        // and the outside file stays untouched.
        extract(tarXz(Link("leak", "../outside.txt"), Regular("kept", "ok")), root)
        assertFalse(File(root, "leak").exists())
        assertEquals("ok", File(root, "kept").readText())
        assertEquals("secret", outside.readText())
    }

    @Test
    fun aDownloadMustMatchItsSha256() {
        val file = temp.newFile("abc").apply { writeText("abc") }
        // The call returns normally when the file's SHA-256 matches the given 64-character hex
        // digest.
        AppSupport.verifySha256(file, "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD")
        // A digest that does not match, here "00", throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AppSupport.verifySha256(file, "00") }
    }
}
