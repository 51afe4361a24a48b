/*
 * The library members of the R8 merge RuntimeHelper.kt stood in (out of the build): emoji2's
 * EmojiEditTextHelper/EmojiTextWatcher wiring (kind 9) and EmojiProcessor's add-span callback
 * (x1.o_2), zxing pdf417's ModulusPoly over ModulusGF (kind 10, z2.a_2) and DetectionResultColumn
 * slots over BoundingBox/Codeword (kind 8, y2.*). Those library types are package-private, so no
 * other package can name them; the libraries' own classes do this work. Lines as the first commit
 * held them in RuntimeHelper.
 */
package app.runtime2

import android.text.Spannable
import android.text.SpannableString
import android.widget.EditText
import java.util.Formatter

class RuntimeHelperLibraryPart(
    var first: Any?,
    val kind: Int,
    var second: Any?,
) : x1.o_2 {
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
     * Both operands must share an equal field or this throws; if this is zero, other itself is
     * returned, and if other is zero, a RuntimeHelper over this field and coefficients is returned.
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
            return RuntimeHelper(selfField, second as IntArray)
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
     * Multiplier 0 returns the field's c helper and multiplier 1 returns the same coefficients;
     * any other value maps each coefficient through zero.c.
     */
    fun scale(i: Int): RuntimeHelper {
        val zero = first as z2.a_2
        if (i == 0) {
            return zero.c
        }

        if (i == 1) {
            return RuntimeHelper(zero, second as IntArray)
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
            return RuntimeHelper(self, second as IntArray)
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
