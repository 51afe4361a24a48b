/*
 * The range and ordering helpers that Kotlin and Java callers share under one name: clamping a
 * value into bounds, one-sided bounds, a comparator over several keys, and a null-safe comparison
 * of two timestamps; and the archive screen's two icons whose art no file holds (one plain placeholder).
 */
package app.runtime2

import android.content.Context
import org.koin.android.ext.koin.androidContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import org.koin.core.scope.Scope

object RangeUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = value.coerceIn(min, max)

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    @JvmStatic
    fun coerceAtLeast(value: Long, minimum: Long): Long = value.coerceAtLeast(minimum)

    @JvmStatic
    fun coerceAtMost(value: Long, maximum: Long): Long = value.coerceAtMost(maximum)

    /**
     * Orders by the first key, then by each following key where the earlier ones tie; each key is
     * a Comparable (or null), as the callers' mapper functions return them untyped.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> compareBy(vararg selectors: (T) -> Any?): Comparator<T> = Comparator { a, b ->
        for (selector in selectors) {
            val order = compareValues(selector(a) as Comparable<Any>?, selector(b) as Comparable<Any>?)
            if (order != 0) return@Comparator order
        }
        0
    }

    /** A missing timestamp sorts before any present one. */
    @JvmStatic
    fun compareTimestamps(first: Long?, second: Long?): Int = compareValues(first, second)

    /** The Android context a Koin scope was started with (ServiceInitializer asks it for the network state). */
    @JvmStatic
    fun resolveContext(scope: Scope): Context = scope.androidContext()

    /** A plain one-shape placeholder (a filled square): no file holds the art of these icons. */
    private val placeholder: ImageVector by lazy {
        ImageVector.Builder("Placeholder", 24.dp, 24.dp, 24f, 24f)
            .path(fill = SolidColor(Color.Black)) { moveTo(4f, 4f); horizontalLineTo(20f); verticalLineTo(20f); horizontalLineTo(4f); close() }
            .build()
    }

    /** The archive's theme icon (ComposableContent variant 2). */
    @JvmStatic
    fun currentTheme(): ImageVector = placeholder

    /** The archive's placeholder icon (ComposableContent variant 4). */
    @JvmStatic
    fun getPlaceholderIcon(): ImageVector = placeholder
}
