/*
 * Builds a 3x3 matrix once, mapping linear source RGB to linear destination RGB, and convert
 * applies it to each color. convert unpacks the channels, decodes them with the source's transfer
 * function, multiplies by the matrix, encodes with the destination's function and repacks with the
 * original alpha. When the two white points match, the matrix is the destination's fromXyz times
 * the source's toXyz. Otherwise each side whose white point differs from D50 is adapted to D50
 * first, and intent 3 also rescales the source side.
 */
package colorspace

import graphics.ColorUtils
import graphics.ColorUtils2

internal class ChromaticAdaptedSpace(
    @JvmField internal val source: RgbColorSpace,
    @JvmField internal val destination: RgbColorSpace,
    intent: Int,
) : TimeRange(destination, source, destination, null) {
    @JvmField
    internal val transform: FloatArray

    init {
        // srcWhitePoint holds the destination's white point and destWhitePoint holds the source's,
        // and every branch below reads them that way.
        val srcWhitePoint = destination.getWhitePoint()
        val destWhitePoint = source.getWhitePoint()
        transform =
            if (ChromaticAdaptation.sameWhitePoint(destWhitePoint, srcWhitePoint)) {
                ChromaticAdaptation.multiply(
                    destination.getFromXyz(),
                    source.getToXyz(),
                )
            } else {
                val srcXYZ = destWhitePoint.toXyz()
                val dstXYZ = srcWhitePoint.toXyz()
                val chromaticAdaptationTransform =
                    AdaptationMatrix.standard.transform
                val d50 =
                    ChromaticAdaptation.d50
                var srcTransform = source.getToXyz()
                var dstTransform = destination.getFromXyz()

                // Each side is adapted to the reference white point when its own differs
                if (!ChromaticAdaptation.sameWhitePoint(destWhitePoint, d50)) {
                    // Source side: the white point is taken from the source's XYZ to D50, and that
                    // step is composed with the source's toXyz; a copy of d50Xyz is passed, so the
                    // shared array itself is never handed to the call.
                    srcTransform =
                        ChromaticAdaptation.multiply(
                            ChromaticAdaptation.chromaticAdaptation(
                                chromaticAdaptationTransform,
                                srcXYZ,
                                ChromaticAdaptation.d50Xyz.copyOf(),
                            ),
                            srcTransform,
                        )
                }
                if (!ChromaticAdaptation.sameWhitePoint(srcWhitePoint, d50)) {
                    // Destination side: the destination's toXyz is adapted to D50 and the product
                    // is inverted to give D50 XYZ to destination RGB, which replaces
                    // destination.getFromXyz().
                    dstTransform =
                        ChromaticAdaptation.invert(
                            ChromaticAdaptation.multiply(
                                ChromaticAdaptation.chromaticAdaptation(
                                    chromaticAdaptationTransform,
                                    dstXYZ,
                                    ChromaticAdaptation.d50Xyz.copyOf(),
                                ),
                                destination.getToXyz(),
                            ),
                        )
                }
                // Intent 3 rescales the source side by the per-axis ratio of source to destination
                // white XYZ; for example, X values of 0.95 and 0.96 give a factor of about 0.99.
                if (intent == 3) {
                    srcTransform =
                        ChromaticAdaptation.scale(
                            floatArrayOf(
                                srcXYZ[0] / dstXYZ[0],
                                srcXYZ[1] / dstXYZ[1],
                                srcXYZ[2] / dstXYZ[2],
                            ),
                            srcTransform,
                        )
                }
                // Final matrix: source RGB to adapted XYZ, then to destination RGB.
                ChromaticAdaptation.multiply(dstTransform, srcTransform)
            }
    }

    override fun convert(value: Long): Long {
        val r = ColorUtils2.red(value)
        val g = ColorUtils2.green(value)
        val b = ColorUtils2.blue(value)
        val a = ColorUtils2.alpha(value)

        // The matrix only holds for linear values, so the channels are decoded before it is
        // applied.
        val sr = source.getDecoder().evaluate(r).toFloat()
        val sg = source.getDecoder().evaluate(g).toFloat()
        val sb = source.getDecoder().evaluate(b).toFloat()

        // transform is read column-major: entries 0, 3 and 6 weight r, g and b into the red
        // output, so dr = sr*t0 + sg*t3 + sb*t6.
        val dr =
            sr * transform[0] + sg * transform[3] + sb * transform[6]
        val dg =
            sr * transform[1] + sg * transform[4] + sb * transform[7]
        val db =
            sr * transform[2] + sg * transform[5] + sb * transform[8]

        val vr = destination.getEncoder().evaluate(dr).toFloat()
        val vg = destination.getEncoder().evaluate(dg).toFloat()
        val vb = destination.getEncoder().evaluate(db).toFloat()

        // Alpha is carried through untouched; only r, g and b pass through the transfer functions
        // and the matrix.
        return ColorUtils.pack(vr, vg, vb, a, destination)
    }
}
