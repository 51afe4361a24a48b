/*
 * Sizes a vertical stack of children. Each child either keeps its own height or, when its weight
 * fraction is positive, shares leftover height in proportion to that fraction; children with a
 * negative fraction are skipped by every intrinsic calculation. The a/c pair finds the widest
 * child for a given column height, and the b/e pair sums the height for a given width; the two
 * methods in each pair differ only in which measurable query they call. Real measurement runs from
 * d into e_2.i, and h hands placement to verticalArrangement.c.
 */
package app.ui.layout

import B0.H_2
import B0.I_2
import B0.J_2
import B0.K
import B0.V_2
import B0.o_2
import P.D1_2
import e0.c_2

data class ColumnMeasurePolicy(
        val verticalArrangement: j,
        val horizontalAlignment: c_2
) : I_2, e0_2 {

    // Cross-axis intrinsic: children without weight take their height first, weighted children share the rest.
    override fun a(
            o: o_2,
            measurables: List<H_2>,
            height: Int
    ): Int {
        val spacing = o.Q(verticalArrangement.a())
        // Without this early return an empty list would make (size - 1) * spacing a negative gap
        // total.
        if (measurables.isEmpty()) return 0
        // Gaps are charged first and capped at height, so usedHeight starts in range; for example,
        // 3 children with spacing 10 and height 300 start at 20.
        var usedHeight = minOf((measurables.size - 1) * spacing, height)
        var totalWeight = 0f
        var maxWidth = 0

        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            // Unweighted children claim height in list order, each capped at what is still
            // unclaimed, so when height is tight earlier children can leave later ones nothing.
            if (fraction == 0f) {
                // Int.MAX_VALUE stands for unbounded and is passed through as is rather than
                // having usedHeight subtracted from it.
                val remaining = if (height == Int.MAX_VALUE) Int.MAX_VALUE else height - usedHeight
                val childHeight = minOf(measurable.b(Int.MAX_VALUE), remaining)
                usedHeight += childHeight
                maxWidth = maxOf(maxWidth, measurable.g0(childHeight))
            } else if (fraction > 0f) {
                totalWeight += fraction
            }
        }

        // Worked case: height 300, spacing 10, one unweighted child taking 100, and weights 1 and
        // 2. That gives usedHeight 120, totalWeight 3 and a share of round(180 / 3) = 60 per unit
        // of weight.
        val flexibleHeight =
                if (totalWeight == 0f) 0
                else if (height == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    // coerceAtLeast(0) keeps the share from going negative if usedHeight has
                    // passed height.
                    Math.round((height - usedHeight).coerceAtLeast(0) / totalWeight)
                }
        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            if (fraction > 0f) {
                // Continuing the case, the weighted children are queried with 60 and 120. An
                // unbounded share stays Int.MAX_VALUE instead of being scaled by the fraction.
                val h = if (flexibleHeight != Int.MAX_VALUE) Math.round(flexibleHeight * fraction) else Int.MAX_VALUE
                maxWidth = maxOf(maxWidth, measurable.g0(h))
            }
        }

        return maxWidth
    }

    // Cross-axis intrinsic: children without weight take their height first, weighted children share the rest.
    override fun c(
            o: o_2,
            measurables: List<H_2>,
            height: Int
    ): Int {
        // Same steps as a, except every width query calls Y rather than g0, so a change to either
        // method should be mirrored in the other.
        val spacing = o.Q(verticalArrangement.a())
        if (measurables.isEmpty()) return 0
        var usedHeight = minOf((measurables.size - 1) * spacing, height)
        var totalWeight = 0f
        var maxWidth = 0

        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            if (fraction == 0f) {
                val remaining = if (height == Int.MAX_VALUE) Int.MAX_VALUE else height - usedHeight
                val childHeight = minOf(measurable.b(Int.MAX_VALUE), remaining)
                usedHeight += childHeight
                maxWidth = maxOf(maxWidth, measurable.Y(childHeight))
            } else if (fraction > 0f) {
                totalWeight += fraction
            }
        }

        val flexibleHeight =
                if (totalWeight == 0f) 0
                else if (height == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else {
                    Math.round((height - usedHeight).coerceAtLeast(0) / totalWeight)
                }
        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            if (fraction > 0f) {
                val h = if (flexibleHeight != Int.MAX_VALUE) Math.round(flexibleHeight * fraction) else Int.MAX_VALUE
                maxWidth = maxOf(maxWidth, measurable.Y(h))
            }
        }

        return maxWidth
    }

    // Main-axis intrinsic: fixed children are summed, weighted children are scaled to the largest height per weight.
    override fun b(
            o: o_2,
            measurables: List<H_2>,
            width: Int
    ): Int {
        val spacing = o.Q(verticalArrangement.a())
        if (measurables.isEmpty()) return 0
        var childMainAxisSpace = 0
        var totalHeight = 0
        var maxChildMainAxisSpaceWeight = 0
        var totalWeight = 0f
        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            val h = measurable.h0(width)
            if (fraction == 0f) {
                childMainAxisSpace += h
            } else if (fraction > 0f) {
                totalWeight += fraction
                // Height per unit of weight. Keeping the largest ratio means that, once scaled
                // back by totalWeight, every weighted child gets at least the height it reported.
                maxChildMainAxisSpaceWeight = maxOf(maxChildMainAxisSpaceWeight, Math.round(h / fraction))
            }
        }

        // Worked case: spacing 10, an unweighted child of 50, and weighted children of 40 at
        // fraction 1 and 100 at fraction 2. The ratio is max(40, 50) = 50, so round(50 × 3) + 50 =
        // 200, plus 2 × 10 of spacing, returns 220.
        val totalFixedAndWeightedChildHeight =
                Math.round(maxChildMainAxisSpaceWeight * totalWeight) + childMainAxisSpace
        totalHeight = (measurables.size - 1) * spacing + totalFixedAndWeightedChildHeight
        return totalHeight
    }

    // Main-axis intrinsic: fixed children are summed, weighted children are scaled to the largest height per weight.
    override fun e(
            o: o_2,
            measurables: List<H_2>,
            width: Int
    ): Int {
        // Same steps as b, except each child is queried with b(width) instead of h0(width).
        val spacing = o.Q(verticalArrangement.a())
        if (measurables.isEmpty()) return 0
        var childMainAxisSpace = 0
        var totalHeight = 0
        var maxChildMainAxisSpaceWeight = 0
        var totalWeight = 0f
        measurables.forEach { measurable ->
            val w = e_2.f(measurable)
            val fraction = e_2.g(w)
            val h = measurable.b(width)
            if (fraction == 0f) {
                childMainAxisSpace += h
            } else if (fraction > 0f) {
                totalWeight += fraction
                maxChildMainAxisSpaceWeight = maxOf(maxChildMainAxisSpaceWeight, Math.round(h / fraction))
            }
        }

        val totalFixedAndWeightedChildHeight =
                Math.round(maxChildMainAxisSpaceWeight * totalWeight) + childMainAxisSpace
        totalHeight = (measurables.size - 1) * spacing + totalFixedAndWeightedChildHeight
        return totalHeight
    }

    override fun d(
            k: K,
            measurables: List<H_2>,
            constraints: Long
    ): J_2 {
        // Measurement is delegated to e_2.i with this policy, four values unpacked from
        // constraints, the arrangement spacing run through k.Q, a null-filled slot array sized to
        // measurables, and the full index range 0 until measurables.size.
        return e_2.i(
                this,
                Y0.a_2.j(constraints),
                Y0.a_2.k(constraints),
                Y0.a_2.h(constraints),
                Y0.a_2.i(constraints),
                k.Q(verticalArrangement.a()),
                k,
                measurables,
                arrayOfNulls<V_2>(measurables.size),
                0,
                measurables.size,
                null,
                0
        )
    }

    override fun h(
            totalSize: Int,
            sizes: IntArray,
            outPositions: IntArray,
            measureScope: K
    ) {
        verticalArrangement.c(measureScope, totalSize, sizes, outPositions)
    }

    override fun i(v: V_2): Int = v.h

    override fun g(v: V_2): Int = v.i

    override fun j(mainAxisMin: Int, crossAxisMax: Int, mainAxisMax: Int, fill: Boolean): Long =
            u_2.b(mainAxisMin, crossAxisMax, mainAxisMax, fill)

    override fun f(
            v: Array<V_2?>,
            k: K,
            positions: IntArray,
            mainAxisSize: Int,
            crossAxisSize: Int,
            lineOffsets: IntArray?,
            lineIndex: Int,
            startIndex: Int,
            endIndex: Int
    ): J_2 {
        // crossAxisSize is passed ahead of mainAxisSize, and the D1_2 block receives the slot
        // array, this policy and positions.
        return k.B0(
                crossAxisSize,
                mainAxisSize,
                emptyMap(),
                D1_2(v, this, crossAxisSize, k, positions)
        )
    }

    override fun toString(): String =
            "ColumnMeasurePolicy(verticalArrangement=$verticalArrangement, horizontalAlignment=$horizontalAlignment)"
}
