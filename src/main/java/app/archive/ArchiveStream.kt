/*
 * The rootfs archive as the install unpacks it (DispatchFunction 25 hands it to
 * AppSupport.extractArchive): a gzip'd tar, as the Alpine minirootfs comes.
 */
package app.archive

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.InputStream

class ArchiveStream(input: InputStream) : GzipCompressorInputStream(input)
