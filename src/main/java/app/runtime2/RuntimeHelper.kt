/*
 * Bundles several unrelated helpers behind one class whose constructors each pick a numeric kind
 * and decide what the untyped first and second fields hold: an EditText hook, a polynomial over a
 * z2.a_2 field (coefficients highest degree first), a slot table indexed from a y2.c_2 range, a
 * copier from a document tree into local files, and a loader for a bundled runtime manifest. Each
 * method casts first and second to the types its own constructor stored, so calling it on a helper
 * built by another constructor fails with a ClassCastException. The polynomial operations always
 * return new helpers or existing operands and never change the arrays in place. The two override
 * methods that read a z.t_2 from first work out snapping distances from its layout entries.
 * (The emoji2 and zxing members stand in RuntimeHelperLibraryPart.kt, out of the build.)
 */
package app.runtime2

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import app.inbox.AgentScreens
import app.ui2.buildJson
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileOutputStream
import java.util.Formatter
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.snapping.MinFlingVelocityDp
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.lazy.LazyListMeasureResult

/**
 * kind records which constructor built the helper (0, 1, 3, 8, 9, 10 or any other value passed in)
 * and only changes behaviour in toString, where 10 and 8 get their own text formats.
 */
class RuntimeHelper(
    var first: Any?,
    val kind: Int,
    var second: Any?,
) : SnapLayoutInfoProvider {
    constructor(runtimeDirectory: File, downloader: ApiClientConfig) : this(
        runtimeDirectory,
        0,
        downloader
    )

    /**
     * Kind 3 stores the runtime directory under filesDir with the Context in second, which is the
     * layout copyFile needs; any other kind stores the Context in first and a Json instance in
     * second for loadLocalManifest.
     */
    constructor(context: Context, kind: Int) : this(null, kind, null) {
        when (kind) {
            3 -> {
                val file = File(context.filesDir, "runtime")
                this.second = context
                this.first = file
            }

            else -> {
                val json = buildJson(ProcessScanFunction(10))
                this.first = context
                this.second = json
            }
        }
    }

    constructor() : this(ElapsedRealtimeRef, 1, null)

    /** The kind 3 layout as DocumentImporter reads it: the Context in second, the runtime directory in first. */
    val context: Context get() = second as Context
    val baseDirectory: File get() = first as File

    /**
     * Expects source.first to be a Context and source.second a document Uri; directories are
     * rebuilt as folders under file and regular documents go through copyFile.
     */
    fun copyTree(source: RuntimeHelper, file: File) {
        val documentMimeType: String?
        val mimeType = AgentScreens.queryString(source.first as Context, source.second as Uri, "mime_type")
        if ("vnd.android.document/directory" == mimeType) {
            file.mkdirs()
            val context = source.first as Context
            val resolver = context.contentResolver
            val treeUri = source.second as Uri
            val uri = DocumentsContract.buildChildDocumentsUriUsingTree(
                treeUri,
                DocumentsContract.getDocumentId(treeUri)
            )
            var cursor: Cursor?
            val results: MutableList<Uri> = ArrayList()
            cursor = null
            try {
                // A failed query is only logged, so a directory that can't be listed gives an
                // empty local folder instead of an error.
                cursor = resolver.query(
                    uri, arrayOf("document_id"),
                    null, null, null
                )
                while (cursor!!.moveToNext()) {
                    val docId = cursor.getString(0)
                    val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
                    results.add(documentUri)
                }
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
            } finally {
                cursor?.close()
            }
            val uris = results.toTypedArray()
            val uriCount = uris.size
            // Each child is wrapped in a kind 5 helper with the Context first and its document Uri
            // second, the layout this method and copyFile read.
            val children = Array(uriCount, { RuntimeHelper(context, 5, uris[it]) })

            for (i in 0..<uriCount) {
                val child = children[i]
                val displayName =
                    AgentScreens.queryString(child.first as Context, child.second as Uri, "_display_name")
                // Children without a display name, or whose name holds a '/' or is "." or "..",
                // are skipped, since they can't be given a local file name inside the folder.
                if (displayName != null && '/' !in displayName && displayName != "." && displayName != "..") {
                    val childFile = File(file, displayName)
                    var mimeType = AgentScreens.queryString(child.first as Context, child.second as Uri, "mime_type")
                    if ("vnd.android.document/directory" == mimeType) {
                        copyTree(child, childFile)
                    } else {
                        mimeType = AgentScreens.queryString(child.first as Context, child.second as Uri, "mime_type")
                        if ("vnd.android.document/directory" != mimeType && !TextUtils.isEmpty(
                                mimeType
                            )
                        ) {
                            copyFile(child, childFile)
                        }
                    }
                }
            }
            return
        }
        // A single document with an empty or missing MIME type is not copied.
        documentMimeType = AgentScreens.queryString(source.first as Context, source.second as Uri, "mime_type")
        if ("vnd.android.document/directory" != documentMimeType && !TextUtils.isEmpty(documentMimeType)) {
            copyFile(source, file)
        }
    }

    /**
     * Reads the Context from this helper's second (the kind 3 layout) and the Uri from the
     * source's second; an existing file is overwritten, and a null stream throws
     * IllegalStateException.
     */
    fun copyFile(source: RuntimeHelper, file: File) {
        file.parentFile?.mkdirs()

        val resolver = (second as Context).contentResolver
        resolver.openInputStream(source.second as Uri).use { input ->
            checkNotNull(input) { "Unable to read ${source.second as Uri}" }
            FileOutputStream(file).use { output ->
                input.copyTo(output, 8192)
            }
            Unit
        }
    }

    /**
     * Shrinks the size of decayOffset by the average size of the visible items, keeps its sign and
     * stops at zero: an average of 10 turns -30 into -20 and 5 into 0.
     */
    override fun calculateApproachOffset(velocity: Float, decayOffset: Float): Float {
        val absOffset = Math.abs(decayOffset)
        val listState = first as LazyListState
        val visibleItems = listState.layoutInfo.visibleItemsInfo
        val visibleCount = visibleItems.size
        val averageSize =
            if (!visibleItems.isEmpty()) {
                visibleItems.sumOf { item -> item.size } / visibleCount
            } else {
                0
            }
        return Math.signum(decayOffset) * (absOffset - averageSize).coerceAtLeast(0.0f)
    }

    /**
     * Needs the non-kind-3 layout, with a Context in first and a Json in second. Every failed
     * check throws IllegalArgumentException with the message shown, so the caller gets either a
     * fully checked manifest or an exception.
     */
    fun loadLocalManifest(): LocalRuntimeManifest {
        return (first as Context).assets.open(
            "local-runtime-manifest.json",
        ).bufferedReader(Charsets.UTF_8).use { it.readText() }.let {
            (second as Json).decodeFromString(LocalRuntimeManifest.serializer(), it)
        }.also { manifest ->
            require(manifest.schemaVersion == 1) {
                "Unsupported local runtime manifest schema: ${manifest.schemaVersion}"
            }
            require(manifest.runtimeVersion.isNotBlank()) {
                "Runtime version is missing"
            }
            require(manifest.openCodeVersion.isNotBlank()) {
                "OpenCode version is missing"
            }
            // Only non-privileged ports 1024 to 65535 are accepted.
            require(manifest.port in 1024..<65536) {
                "Invalid local OpenCode port: ${manifest.port}"
            }
            require(manifest.architectures.isNotEmpty()) {
                "Runtime manifest has no architectures"
            }
            // Each architecture entry must have two HTTPS URLs and two checksums that match
            // SHA_256_REGEX.
            manifest.architectures.forEach { (abi, architecture) ->
                require(architecture.alpineUrl.startsWith("https://")) {
                    "Alpine URL for $abi must use HTTPS"
                }
                require(architecture.openCodeUrl.startsWith("https://")) {
                    "OpenCode URL for $abi must use HTTPS"
                }
                require(LocalRuntimeArchitecture.SHA_256_REGEX.matches(
                    architecture.alpineSha256,
                )) {
                    "Invalid Alpine SHA-256 for $abi"
                }
                require(LocalRuntimeArchitecture.SHA_256_REGEX.matches(
                    architecture.openCodeSha256,
                )) {
                    "Invalid OpenCode SHA-256 for $abi"
                }
            }
        }
    }

    /**
     * For every layout entry, measures how far it sits from being centred in the viewport after
     * padding. It keeps the smallest non-negative offset (veryLeft) and the largest non-positive
     * one (veryRight), then picks one based on velocity.
     */
    override fun calculateSnapOffset(velocity: Float): Float {
        val listState = first as LazyListState

        val visibleItems = listState.layoutInfo.visibleItemsInfo
        val visibleCount = visibleItems.size
        var veryLeft = Float.POSITIVE_INFINITY
        var veryRight = Float.NEGATIVE_INFINITY
        for (i in 0..<visibleCount) {
            val item = visibleItems[i]

            val layoutInfo = listState.layoutInfo
            // Main-axis viewport size, unpacked from the packed width/height value
            val viewportSize = (if (layoutInfo.orientation == Orientation.Vertical) {
                layoutInfo.viewportSize.packedValue and 0xffffffffL
            } else {
                layoutInfo.viewportSize.packedValue shr 32
            }).toInt()
            val beforePadding = -listState.layoutInfo.viewportStartOffset
            val afterPadding = listState.layoutInfo.afterContentPadding

            // With a viewport of 1000, no padding, an item of size 200 at offset 450, the offset is
            // 450 - (500 - 100) = 50, a veryLeft candidate; an offset of exactly 0 counts for both sides.
            val edgeOffset =
                item.offset.toFloat() - ((viewportSize - beforePadding - afterPadding) / 2 - item.size / 2)
            if (edgeOffset <= 0 && edgeOffset > veryRight) {
                veryRight = edgeOffset
            }

            if (edgeOffset >= 0 && edgeOffset < veryLeft) {
                veryLeft = edgeOffset
            }
        }

        val measureResult = listState.layoutInfo as LazyListMeasureResult
        val density = measureResult.density
        // Below the velocity threshold, the closer side wins, with ties going to veryLeft;
        // otherwise the sign of velocity picks the side.
        return when {
            Math.abs(velocity) < with(density) { MinFlingVelocityDp.toPx() } ->
                if (Math.abs(veryLeft) <= Math.abs(veryRight)) veryLeft else veryRight

            velocity > 0 -> {
                veryLeft
            }

            else -> {
                veryRight
            }
        }.let {
            // An infinite value means no entry lay on the chosen side, so no movement (0) is
            // returned.
            if (it == Float.POSITIVE_INFINITY || it == Float.NEGATIVE_INFINITY) {
                0F
            } else {
                it
            }
        }
    }

}
