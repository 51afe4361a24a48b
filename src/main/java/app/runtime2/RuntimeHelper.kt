/*
 * Bundles several unrelated helpers behind one class whose constructors each pick a numeric kind
 * and decide what the untyped first and second fields hold: an EditText hook, a polynomial over a
 * z2.a_2 field (coefficients highest degree first), a slot table indexed from a y2.c_2 range, a
 * copier from a document tree into local files, and a loader for a bundled runtime manifest. Each
 * method casts first and second to the types its own constructor stored, so calling it on a helper
 * built by another constructor fails with a ClassCastException. The polynomial operations always
 * return new helpers or existing operands and never change the arrays in place. The two override
 * methods that read a z.t_2 from first work out snapping distances from its layout entries.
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

/**
 * kind records which constructor built the helper (0, 1, 3, 8, 9, 10 or any other value passed in)
 * and only changes behaviour in toString, where 10 and 8 get their own text formats.
 */
class RuntimeHelper(
    var first: Any?,
    val kind: Int,
    var second: Any?,
) : w.l_2, x1.o_2 {
    constructor(editText: EditText) : this(
        editText,
        9,
        null
    ) {
        // The watcher built from the EditText is kept in second as well as registered, so it stays
        // reachable from this helper.
        val watcher = z1.h_2(editText)
        this.second = watcher
        editText.addTextChangedListener(watcher)
        run {
            // Double-checked locking on z1.a_2.a makes sure only one z1.a_2 is ever published to
            // z1.a_2.b, however many EditTexts are wired up at the same time.
            if (z1.a_2.b == null) {
                synchronized(z1.a_2.a) {
                    if (z1.a_2.b == null) {
                        val factory = z1.a_2()
                        try {
                            // The lookup does not initialise the class; if it throws, the failure
                            // is ignored, z1.a_2.c is left unset and the factory is still
                            // published below.
                            val watcherClass = Class.forName(
                                "android.text.DynamicLayout\$ChangeWatcher",
                                false,
                                z1.a_2::class.java.classLoader
                            )
                            z1.a_2.c = watcherClass
                        } catch (_: Throwable) {
                        }
                        z1.a_2.b = factory
                    }
                }
            }
        }
        // Every EditText gets the same shared factory instance from z1.a_2.b.
        editText.setEditableFactory(z1.a_2.b)
    }

    constructor(runtimeDirectory: File, downloader: ApiClientConfig) : this(
        runtimeDirectory,
        0,
        downloader
    )

    constructor(field: z2.a_2, coefficients: IntArray) : this(field, 10, null) {
        // An empty array throws, so a stored coefficient array always has at least one entry.
        if (coefficients.isEmpty()) {
            throw IllegalArgumentException()
        }

        val coefficientsLength = coefficients.size
        // Leading zeros are dropped: [0, 0, 3, 5] becomes [3, 5] and [0, 0, 0] becomes [0], so
        // index 0 is non-zero unless the value is the single [0].
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            var firstNonZero = 1
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++
            }

            if (firstNonZero == coefficientsLength) {
                this.second = intArrayOf(0)
            } else {
                val newCoefficientsLength = coefficientsLength - firstNonZero
                this.second = coefficients.copyOfRange(
                    firstNonZero,
                    firstNonZero + newCoefficientsLength
                )
            }
        } else {
            this.second = coefficients
        }
    }

    /**
     * The slot array has one cell per index from indexRange.h to indexRange.i inclusive; h = 10
     * and i = 14 gives 5 cells, all null at first.
     */
    constructor(indexRange: y2.c_2) : this(
        y2.c_2(indexRange),
        8,
        arrayOfNulls<y2.a_2>(
            indexRange.i - indexRange.h + 1
        )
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

    /**
     * Returns the spannable that b builds lazily, or null if b has never added a span.
     */
    override fun a(): Any? {
        return first as x1.z_2?
    }

    override fun b(sequence: CharSequence, start: Int, end: Int, request: x1.w_2): Boolean {
        // When bit 4 of request.c is set, the method reports success without creating or changing
        // anything.
        if ((request.c and 4) > 0) return true
        if (first == null) {
            // A sequence that is already Spannable is wrapped directly; anything else is first
            // copied into a SpannableString.
            first = x1.z_2(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = x1.x_2(request)
        (first as x1.z_2).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Both operands must share an equal field or this throws; a zero operand returns the other
     * operand itself, not a copy.
     */
    operator fun plus(other: RuntimeHelper): RuntimeHelper {
        val otherField = other.first as z2.a_2
        val selfField = first as z2.a_2
        if (selfField != otherField) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }
        if (isZero()) {
            return other
        }
        if (other.isZero()) {
            return this
        }

        // Neither polynomial is zero here.
        var smallerCoefficients = second as IntArray
        var largerCoefficients = other.second as IntArray
        // After the swap, largerCoefficients is the longer array, so the arrays line up at their
        // constant ends.
        if (smallerCoefficients.size > largerCoefficients.size) {
            val temp = smallerCoefficients
            smallerCoefficients = largerCoefficients
            largerCoefficients = temp
        }
        val sumDiff = IntArray(largerCoefficients.size)
        // Larger [c, d, e] with smaller [x, y] gives lengthDiff 1: c is copied as is, then d pairs
        // with x and e with y through selfField.a.
        val lengthDiff = largerCoefficients.size - smallerCoefficients.size
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff)

        for (i in lengthDiff until largerCoefficients.size) {
            sumDiff[i] = selfField.a(smallerCoefficients[i - lengthDiff], largerCoefficients[i])
        }

        return RuntimeHelper(selfField, sumDiff)
    }

    /**
     * Expects source.first to be a Context and source.second a document Uri; directories are
     * rebuilt as folders under file and regular documents go through copyFile.
     */
    fun copyTree(source: RuntimeHelper, file: File) {
        val s: String?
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
            val uris_len = uris.size
            // Each child is wrapped in a kind 5 helper with the Context first and its document Uri
            // second, the layout this method and copyFile read.
            val children = Array(uris_len, { RuntimeHelper(context, 5, uris[it]) })

            for (i in 0..<uris_len) {
                val child = children[i]
                val displayName =
                    AgentScreens.queryString(child.first as Context, child.second as Uri, "_display_name")
                // Children without a display name are skipped, since they can't be given a local
                // file name.
                if (displayName != null) {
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
        s = AgentScreens.queryString(source.first as Context, source.second as Uri, "mime_type")
        if ("vnd.android.document/directory" != s && !TextUtils.isEmpty(s)) {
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
     * Case 0 returns the constant term and case 1 folds every coefficient through otherField.a
     * starting from 0; any other point walks the coefficients from the highest degree down.
     */
    fun evaluate(i: Int): Int {
        if (i == 0) {
            return coefficient(0)
        }

        val otherField = first as z2.a_2
        val indexRange = second as IntArray

        var result: Int
        if (i == 1) {
            // Just the sum of the coefficients
            result = 0
            for (coefficient in indexRange) {
                result = otherField.a(result, coefficient)
            }
            return result
        }
        // Horner's method
        result = indexRange[0]
        for (j in 1..<indexRange.size) {
            result = otherField.a(otherField.c(i, result), indexRange[j])
        }
        return result
    }

    /**
     * Checks the exact slot first, then slots 1 to 4 away, trying the lower side before the higher
     * one at each distance. With h = 10 and i = 12 the order is 2, 1, 3, 0, 4, 5, 6, skipping
     * negative indices. The exact index must itself be in range, or slot[j] throws.
     */
    fun findNearestEntry(i: Int): y2.a_2? {
        val j = toIndex(i)
        val slot = second as Array<y2.a_2?>

        slot[j]?.let {
            return it
        }

        for (i1 in 1..4) {
            val i2 = toIndex(i) - i1
            if (i2 >= 0) {
                slot[i2]?.let {
                    return it
                }
            }

            val i3 = toIndex(i) + i1
            if (i3 < slot.size) {
                slot[i3]?.let {
                    return it
                }
            }
        }

        return null
    }

    /**
     * Coefficients are stored highest degree first, so coefficient(0) is the last array entry.
     */
    fun coefficient(i: Int): Int {
        val coefficients = second as IntArray
        return coefficients[coefficients.size - 1 - i]
    }

    fun degree(): Int {
        return (second as IntArray).size - 1
    }

    fun toIndex(i: Int): Int {
        val indexRange = first as y2.c_2
        return i - indexRange.h
    }

    /**
     * Checking only index 0 is enough because the constructor strips leading zeros, leaving [0] as
     * the only array that starts with 0.
     */
    fun isZero(): Boolean {
        return (second as IntArray)[0] == 0
    }

    /**
     * Multiplier 0 returns the field's c helper and multiplier 1 returns this helper unchanged;
     * any other value maps each coefficient through zero.c.
     */
    fun scale(i: Int): RuntimeHelper {
        val zero = first as z2.a_2
        if (i == 0) {
            return zero.c
        }

        if (i == 1) {
            return this
        }

        val coefficients = second as IntArray
        var coefficients2 = IntArray(coefficients.size)
        for (m in coefficients2.indices) {
            coefficients2[m] = zero.c(coefficients[m], i)
        }

        return RuntimeHelper(zero, coefficients2)
    }

    /**
     * Every pair of coefficients adds into the same product slot; arrays of length 2 and 3 give a
     * product of length 4 (degree 1 + 2 = 3).
     */
    operator fun times(other: RuntimeHelper): RuntimeHelper {
        val otherField = other.first as z2.a_2
        val self = first as z2.a_2
        if (!self.equals(otherField)) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }

        if (isZero() || other.isZero()) {
            return self.c
        }

        val aCoeff = second as IntArray
        val aLen = aCoeff.size
        val bCoeff = other.second as IntArray
        val bLen = bCoeff.size
        val product = IntArray(aLen + bLen - 1)
        for (i in 0..<aLen) {
            val aVal = aCoeff[i]
            for (j in 0..<bLen) {
                product[i + j] =
                    self.a(product[i + j], self.c(aVal, bCoeff[j]))
            }
        }
        return RuntimeHelper(self, product)
    }

    /**
     * Shrinks the size of f by the average q of the current layout entries, keeps its sign and
     * stops at zero: an average of 10 turns -30 into -20 and 5 into 0.
     */
    override fun n(f: Float): Float {
        val absOffset = Math.abs(f)
        val axState = first as LazyListState
        val center = axState.h().j
        val centerItems = center.size
        val halfCenter =
            if (!center.isEmpty()) {
                center.sumOf { axVar -> axVar.q } / centerItems
            } else {
                0
            }
        return Math.signum(f) * (absOffset - halfCenter).coerceAtLeast(0.0f)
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
    override fun p(velocity: Float): Float {
        val axState = first as LazyListState

        val snapOffsets = axState.h().j
        val sides = snapOffsets.size
        var veryLeft = Float.POSITIVE_INFINITY
        var veryRight = Float.NEGATIVE_INFINITY
        for (i in 0..<sides) {
            val axVar = snapOffsets[i]

            val layoutInfo = axState.h()
            // Main-axis viewport size, unpacked from the packed width/height value
            val viewportSize = (if (layoutInfo.n == Orientation.Vertical) {
                layoutInfo.a() and 0xffffffffL
            } else {
                layoutInfo.a() shr 32
            }).toInt()
            val beforePadding = -axState.h().k
            val afterPadding = axState.h().o

            // With a viewport of 1000, no padding, q = 200 and p = 450, the offset is 450 - (500 -
            // 100) = 50, a veryLeft candidate; an offset of exactly 0 counts for both sides.
            val edgeOffset =
                axVar.p.toFloat() - ((viewportSize - beforePadding - afterPadding) / 2 - axVar.q / 2)
            if (edgeOffset <= 0 && edgeOffset > veryRight) {
                veryRight = edgeOffset
            }

            if (edgeOffset >= 0 && edgeOffset < veryLeft) {
                veryLeft = edgeOffset
            }
        }

        val x = axState.f.value as z.m_2
        val thresholdVar = x.h
        // Below the velocity threshold, the closer side wins, with ties going to veryLeft;
        // otherwise the sign of velocity picks the side.
        return when {
            Math.abs(velocity) < thresholdVar.y(w.k_2.a) ->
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

    /**
     * Negates each coefficient of other modulo 929 and reuses plus, so the field check and zero
     * handling are the same as for addition.
     */
    operator fun minus(other: RuntimeHelper): RuntimeHelper {
        val otherField = other.first as z2.a_2
        val self = first as z2.a_2
        if (self != otherField) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }

        if (other.isZero()) {
            return this
        }

        val aCoeff = other.second as IntArray
        val aLen = aCoeff.size
        val diff = IntArray(aLen)
        for (i in 0..<aLen) {
            // 5 maps to 924 and 0 stays 0, because of the final % 929.
            diff[i] = (929 - aCoeff[i]) % 929
        }

        return plus(RuntimeHelper(otherField, diff))
    }

    /**
     * Kind 10 prints the polynomial from the highest degree down, skipping zero terms, so [3, 0,
     * 1] becomes "3x^2 + 1"; kind 8 prints one row per slot; other kinds use the default text.
     */
    override fun toString(): String {
        when (kind) {
            10 -> {
                val result = StringBuilder(degree() * 8)
                var degree = degree()
                while (degree >= 0) {
                    var coefficient = coefficient(degree)
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            result.append(" - ")
                            coefficient = -coefficient
                        } else {
                            if (result.length > 0) {
                                result.append(" + ")
                            }
                        }
                        // A coefficient of 1 is left out in front of x, so [1, 0] prints as "x",
                        // but it is kept on the constant term.
                        if (degree == 0 || coefficient != 1) {
                            val alphaPower = coefficient
                            result.append(alphaPower)
                        }
                        if (degree != 0) {
                            if (degree == 1) {
                                result.append('x')
                            } else {
                                result.append("x^")
                                result.append(degree)
                            }
                        }
                    }
                    degree--
                }
                return result.toString()
            }

            8 -> {
                Formatter().use { formatter ->
                    val slots = second as Array<y2.a_2?>
                    var col = 0
                    for (slot in slots) {
                        if (slot == null) {
                            // Empty slots still print their column number, so the rows stay lined
                            // up with the slot indices.
                            formatter.format("%3d:    |   %n", col++)
                            continue
                        }
                        formatter.format("%3d: %3d|%3d%n", col++, slot.f, slot.e)
                    }
                    return formatter.toString()
                }
            }

            else -> return super.toString()
        }
    }

}
