/*
 * Extends TextPaint with remembered style values so that setting the same brush, blend mode, draw
 * style, shadow or decoration again leaves the paint alone. Each setter compares the new value
 * with the one stored in its field and changes the paint only when they differ. Stroke, blend and
 * shader settings go through a TextPaintHelper bound to this paint. Color, fill style, shadow and
 * decoration flags are set on the paint directly.
 */
package app.text.style

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import colors.ColorAlpha
import drawing.DrawStyle
import drawing.FillStyle
import drawing.StrokeStyle
import geometry.ColorHolder
import geometry.Offset
import graphics.Brush
import graphics.ColorUtils
import graphics.Shadow
import graphics.ShaderBrush
import graphics.SolidColorBrush
import paint.TextPaintHelper
import state.ComposerHelpers
import state.LazyValue
import text.TextDecoration
import ui.ShaderInitializer

class StyledTextPaint(flags: Int) : TextPaint(flags) {
    var shaderState: LazyValue<*>? = null
    var brush: Brush? = null
    var brushColor: ColorHolder? = null
    @JvmField
    var shadow: Shadow? = null
    @JvmField
    var decoration: TextDecoration? = null
    @JvmField
    var drawStyle: DrawStyle? = null
    
    @JvmField
    var delegate: TextPaintHelper? = null
    @JvmField
    var blendMode: Int = 0

    fun getDelegate(): TextPaintHelper {
        // The helper is created on first use and cached in delegate, so all later calls share one
        // helper bound to this paint.
        return delegate ?: TextPaintHelper(this).also { delegate = it }
    }

    fun setBlendMode(newMode: Int) {
        // The field is updated only after the helper has applied the new mode, so a throwing
        // helper leaves the old value recorded.
        if (ColorUtils.blendModesEqual(newMode, this.blendMode)) return
        getDelegate().setBlendMode(newMode)
        this.blendMode = newMode
    }

    fun setBrush(newBrush: Brush?, size: Long, alpha: Float) {
        // A null brush clears the color holder, the shader state and the shader, unlike the other
        // setters, which ignore null.
        if (newBrush == null) {
            shaderState = null
            brush = null
            brushColor = null
            shader = null
        } else if (newBrush is SolidColorBrush) {
            // The brush color is scaled by alpha first, and applySolidColor also drops any cached
            // shader state.
            applySolidColor(ColorAlpha.modulate(newBrush.color, alpha))
        } else if (newBrush is ShaderBrush) {
            val isSameBrush = this.brush == newBrush
            val isSameSize = this.brushColor?.let { ColorHolder.equalsPacked(it.packedValue, size) } == true
            
            // The derived shader state is rebuilt only when the brush or its packed size changed;
            // when the size is unspecified, the earlier state is kept as it was.
            if (!isSameBrush || !isSameSize) {
                // Both packed halves NaN: the size is unspecified
                if (size != 0x7FC000007FC00000L) {
                    this.brush = newBrush
                    this.brushColor = ColorHolder(size)
                    this.shaderState = ComposerHelpers.derivedStateOf(ShaderInitializer(2, size, newBrush))
                }
            }
            
            val helper = getDelegate()
            // Applies whatever shader the cached state now yields, or none if there is no state;
            // alpha is then set on the paint rather than folded into the shader.
            helper.setShader(this.shaderState?.value as Shader?)
            TextPaintUtils.setAlpha(this, alpha)
        }
    }

    fun applySolidColor(newColor: Long) {
        // 16 marks an unspecified color
        if (newColor != 16L) {
            color = ColorUtils.toArgb(newColor)
            shaderState = null
            brush = null
            brushColor = null
            shader = null
        }
    }

    fun setDrawStyle(newStyle: DrawStyle?) {
        if (newStyle == null) return
        // Styles other than fill and stroke are recorded here but change nothing on the paint.
        if (this.drawStyle != newStyle) {
            drawStyle = newStyle
            if (newStyle == FillStyle) {
                style = Paint.Style.FILL
            } else if (newStyle is StrokeStyle) {
                getDelegate().setStyle(1)
                getDelegate().setStrokeWidth(newStyle.width)
                (getDelegate().internalPaint as Paint).strokeMiter = newStyle.miter
                getDelegate().setStrokeJoin(newStyle.join)
                getDelegate().setStrokeCap(newStyle.cap)
                (getDelegate().internalPaint as Paint).pathEffect = null
            }
        }
    }

    fun setShadow(newShadow: Shadow?) {
        if (newShadow == null) return
        if (this.shadow != newShadow) {
            shadow = newShadow
            if (newShadow == Shadow.None) {
                clearShadowLayer()
            } else {
                val radius = newShadow.blurRadius
                // Paint drops its shadow layer when given a zero radius, so the smallest positive
                // float keeps an unblurred shadow instead.
                val effectiveRadius = if (radius == 0.0f) Float.MIN_VALUE else radius
                setShadowLayer(
                    effectiveRadius,
                    Offset.xOf(newShadow.offset),
                    Offset.yOf(newShadow.offset),
                    ColorUtils.toArgb(newShadow.color)
                )
            }
        }
    }

    fun setDecoration(newDeco: TextDecoration?) {
        if (newDeco == null) return
        if (this.decoration != newDeco) {
            decoration = newDeco
            // (mask or bit) == mask holds exactly when that bit is set: mask 3 turns on underline
            // and strike-through, mask 2 only strike-through.
            isUnderlineText = (newDeco.mask or 1) == newDeco.mask
            isStrikeThruText = (newDeco.mask or 2) == newDeco.mask
        }
    }
}
