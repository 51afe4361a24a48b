/*
 * Wraps the target RGB space's range encoder or decoder as a (Double) -> Double function that also
 * keeps values inside the space's min..max; for example, with 0..1, an input of 1.2 becomes 1.
 */
package colorspace

import app.runtime2.RangeUtils

internal class ConversionLambda(
    private val targetSpace: RgbColorSpace,
    private val lambdaKind: Int,
) : (Double) -> Double {
    // Kind 0 clamps the input before encoding; any other kind clamps the decoded result.
    override fun invoke(param: Double): Double =
        when (lambdaKind) {
            0 -> targetSpace.rangeEncoder.evaluate(RangeUtils.clamp(param, targetSpace.min, targetSpace.max))
            else -> RangeUtils.clamp(targetSpace.rangeDecoder.evaluate(param), targetSpace.min, targetSpace.max)
        }
}
