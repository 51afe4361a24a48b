/*
 * Renders AppTheme under Robolectric and checks three things: which palette each ThemeMode picks,
 * how palette colours map onto the Material colour scheme, and how the zoom sets the body text
 * size. render composes once, captures the palette local, the colour scheme and the bodyLarge
 * style from inside the theme, and returns them.
 */
package app.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * The compose rule allows one setContent per test, so each test renders only once.
     */
    private fun render(mode: ThemeMode, zoom: Int): Triple<ThemeColors, ColorScheme, TextStyle> {
        var seen: Triple<ThemeColors, ColorScheme, TextStyle>? = null
        compose.setContent {
            AppTheme(mode, zoom) {
                // Captured inside the theme's content, where ColorSchemeLocal and MaterialTheme
                // carry the values the theme provided.
                seen = Triple(ColorSchemeLocal.current, MaterialTheme.colorScheme, MaterialTheme.typography.bodyLarge)
            }
        }
        compose.waitForIdle()
        // seen is null only if the content never composed, and in that case this throws.
        return seen!!
    }

    @Test
    fun lightModeGivesTheBrightPaletteAndScalesTheTypeByTheZoom() {
        val (colors, scheme, body) = render(ThemeMode.LIGHT, 20)
        assertSame(ThemePalettes.BrightVelvet, colors)
        // The palette is built in Java from packed colours; read back it is the literal ARGB value.
        assertEquals(0xFFFAFAFA.toInt(), colors.surface0.toArgb())
        assertEquals(colors.surface0, scheme.background)
        assertEquals(colors.surface4, scheme.surfaceDim)
        // A zoom of 20 gives bodyLarge a size of 20 sp.
        assertEquals(20f, body.fontSize.value)
    }

    @Test
    fun aNamedDarkModeIgnoresTheSystemAndTintsContainersWithItsAccent() {
        // WARM yields the Warm palette even though the Robolectric system is not in night mode.
        val (colors, scheme, body) = render(ThemeMode.WARM, 16)
        assertSame(ThemePalettes.Warm, colors)
        assertEquals(colors.accentBright, scheme.inversePrimary)
        // Containers take the accent colour at 14% alpha.
        assertEquals(colors.accent.copy(alpha = 0.14f), scheme.primaryContainer)
        assertEquals(16.sp, body.fontSize)
    }

    @Test
    fun autoFollowsTheLightSystemAndUnknownKeysFallBackToDark() {
        // Robolectric's default configuration is not in night mode, so AUTO gives the light
        // palette.
        assertSame(ThemePalettes.BrightVelvet, render(ThemeMode.AUTO, 16).first)
        assertEquals(ThemeMode.DEFAULT, ThemeMode.fromKey("no-such-theme"))
        assertEquals(ThemeMode.COOL, ThemeMode.fromKey("midnight"))
        assertEquals(Color(0xFF0A0C10), ThemePalettes.Default.surface0)
    }
}
