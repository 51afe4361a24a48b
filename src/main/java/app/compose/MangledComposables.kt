/*
 * Library functions whose JVM names carry a '-' (value-class mangling), which Java cannot name:
 * one-line wrappers that the app's Java (lowered Compose) code calls instead.
 */
package app.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size

/** kotlin.Result box of a suspend function's raw result (what `Result.box-impl` does). */
fun boxResult(value: Any?): Any = Result.success<Any?>(value)

/** ColorScheme.background (getter `getBackground-0d7_KjU`). */
@JvmName("background")
fun background(scheme: ColorScheme): Color = scheme.background

/** material3 Surface-T9BRK9s, same parameters, defaults and order. */
@Composable
@JvmName("Surface")
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = contentColorFor(color),
    tonalElevation: Dp = 0.dp,
    shadowElevation: Dp = 0.dp,
    border: BorderStroke? = null,
    content: @Composable () -> Unit,
) = androidx.compose.material3.Surface(modifier, shape, color, contentColor, tonalElevation, shadowElevation, border, content)

/** ColorScheme.primaryContainer (getter `getPrimaryContainer-0d7_KjU`). */
@JvmName("primaryContainer")
fun primaryContainer(scheme: ColorScheme): Color = scheme.primaryContainer

/** ColorScheme.onSurface (getter `getOnSurface-0d7_KjU`). */
@JvmName("onSurface")
fun onSurface(scheme: ColorScheme): Color = scheme.onSurface

/** Color.toString-impl: "Color(r, g, b, a, space)". */
@JvmName("colorToString")
fun colorToString(color: Color): String = color.toString()

/** material3 Text--4IGK_g (String text), same parameters, defaults and order. */
@Composable
@JvmName("Text")
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) = androidx.compose.material3.Text(text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing,
    textDecoration, textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style)

/** material3 Icon-ww6aTOc (ImageVector), same parameters, defaults and order. */
@Composable
@JvmName("Icon")
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)

/** Color.Black (getter `getBlack-0d7_KjU`), the fill of hand-built icon paths. */
@JvmName("black")
fun black(): Color = Color.Black

/** ImageVector.Builder(name, width.dp, height.dp, viewportWidth, viewportHeight, autoMirror = ...), default tint. */
@JvmName("imageVectorBuilder")
fun imageVectorBuilder(name: String, defaultWidth: Float, defaultHeight: Float, viewportWidth: Float, viewportHeight: Float, autoMirror: Boolean) =
    ImageVector.Builder(name, defaultWidth.dp, defaultHeight.dp, viewportWidth, viewportHeight, autoMirror = autoMirror)

/** SolidColor(color) (constructor with a value-class parameter). */
@JvmName("solidColor")
fun solidColor(color: Color) = SolidColor(color)

/** ImageVector.Builder.addPath-oIyEayM with the defaults but path data, fill type and fill. */
@JvmName("addPath")
fun addPath(builder: ImageVector.Builder, pathData: List<PathNode>, fillType: PathFillType, fill: Brush?) =
    builder.addPath(pathData, fillType, fill = fill)

/** TextFieldValue(text) (constructor with a value-class parameter; default selection and composition). */
@JvmName("textFieldValue")
fun textFieldValue(text: String) = TextFieldValue(text)

/** Font-YpTlLL0(resId, weight) with the default style and loading strategy. */
@JvmName("font")
fun font(resId: Int, weight: FontWeight): Font = Font(resId, weight)

/** Modifier.padding-3ABfNKs(all.dp). */
@JvmName("padding")
fun padding(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)

/** Modifier.size-3ABfNKs(size.dp). */
@JvmName("size")
fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

/** The boxed Dp of [value] (Java can't call Dp's constructor or box-impl), e.g. as a pointer-input key. */
fun boxDp(value: Float): Dp? = Dp(value)
