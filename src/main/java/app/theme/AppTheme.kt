/*
 * Builds the app's theme. It decides between dark and light, picks a ThemeColors palette and may
 * overlay Material You colours on it. It then maps the result onto a Material 3 colour scheme and
 * a scaled type scale. Descendants get the same values two ways: directly through ColorSchemeLocal
 * and through MaterialTheme, so custom and Material widgets agree. A side effect repaints the
 * system bars after composition. Every value is recomputed on each recomposition from the mode,
 * the system night flag and textZoomPercent, and nothing is stored between calls.
 */
package app.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/** The [ThemeColors] currently in effect; provided by [AppTheme]. */
val ColorSchemeLocal = staticCompositionLocalOf { ThemePalettes.Default }

/**
 * Root theme composable. Resolves dark/light mode from [colors] and the system
 * configuration and selects the matching [ThemeColors] palette.
 *
 * - [ThemeMode.LIGHT] is always light; [ThemeMode.AUTO] and [ThemeMode.DYNAMIC]
 *   follow the system; every other mode is dark.
 * - [ThemeMode.DYNAMIC] on Android 12+ takes surfaces, foregrounds and accents
 *   from the wallpaper-derived Material You scheme.
 *
 * The resolved [ThemeColors] are threaded through `CompositionLocalProvider`
 * via [ColorSchemeLocal]. A Material 3 colour scheme is derived from them, and
 * the typography is scaled by `textZoomPercent / 16`.
 */
@Composable
fun AppTheme(
    colors: ThemeMode,
    textZoomPercent: Int,
    content: @Composable () -> Unit,
) {
    val configuration = LocalConfiguration.current
    // Masks out the night bits of uiMode; both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED count
    // as light here.
    val systemDarkMode =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    val followsSystem = colors == ThemeMode.AUTO || colors == ThemeMode.DYNAMIC
    // Worked values: LIGHT gives false; AUTO on a light system gives !(false || (true && true)) =
    // false; DYNAMIC on a dark system gives true. MUTED, WARM, COOL, CONTRAST and DEFAULT give
    // true whatever the system says, so they always get the dark Material scheme and light bar
    // icons.
    val darkMode = !(colors == ThemeMode.LIGHT || (followsSystem && !systemDarkMode))

    // DYNAMIC on Android 12+: wallpaper-derived Material You scheme.
    val dynamicColors =
        if (colors == ThemeMode.DYNAMIC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The context is read only on this branch. The dynamic scheme functions need a Context
            // and exist only from API 31 (S), hence the version check next to the mode check.
            val context = LocalContext.current
            // For DYNAMIC, darkMode always equals systemDarkMode, so the wallpaper scheme follows
            // the system night setting.
            if (darkMode) {
                dynamicDarkColorScheme(context)
            } else {
                dynamicLightColorScheme(context)
            }
        } else {
            // Below API 31 this is also null, so DYNAMIC falls back to the plain palette picked
            // below, exactly like AUTO.
            null
        }

    // Used as an expression without an else, so it must cover every ThemeMode; a new mode will not
    // compile until it gets a branch here.
    val resolved = when (colors) {
        ThemeMode.DEFAULT -> ThemePalettes.Default
        ThemeMode.LIGHT -> ThemePalettes.BrightVelvet
        ThemeMode.MUTED -> ThemePalettes.Muted
        ThemeMode.WARM -> ThemePalettes.Warm
        ThemeMode.COOL -> ThemePalettes.Cool
        ThemeMode.CONTRAST -> ThemePalettes.Contrast
        // Chosen by the same systemDarkMode that fed darkMode, so palette and Material scheme
        // always agree; on a light system both modes match LIGHT's BrightVelvet.
        ThemeMode.AUTO, ThemeMode.DYNAMIC ->
            if (systemDarkMode) ThemePalettes.Default
            else ThemePalettes.BrightVelvet
    }

    // For Android 12+ (S) DYNAMIC mode: override surfaces, foregrounds and
    // accents with the wallpaper-derived scheme; status and diff colours
    // stay from the palette.
    val finalColors = if (dynamicColors != null) {
        // Only surfaces, foregrounds, borders and accents are replaced. Success, warning, diff and
        // status colours always come from resolved, which for DYNAMIC is Default or BrightVelvet.
        ThemeColors(
            surface0 = dynamicColors.background,
            surface1 = dynamicColors.surfaceContainerLowest,
            surface2 = dynamicColors.surfaceContainerHigh,
            surface3 = dynamicColors.surfaceContainerHighest,
            surface4 = dynamicColors.surfaceContainerLow,
            surfaceSidebar = dynamicColors.surfaceDim,
            foreground = dynamicColors.onSurface,
            foregroundMuted = dynamicColors.onSurfaceVariant,
            foregroundExtraMuted = dynamicColors.outline,
            border = dynamicColors.outlineVariant,
            borderAccent = dynamicColors.outline,
            accent = dynamicColors.primary,
            accentBright = dynamicColors.inversePrimary,
            accentForeground = dynamicColors.onPrimary,
            secondary = dynamicColors.tertiary,
            destructive = dynamicColors.error,
            success = resolved.success,  // keep palette
            warning = resolved.warning,  // keep palette
            diffAddition = resolved.diffAddition,
            diffDeletion = resolved.diffDeletion,
            statusRunning = resolved.statusRunning,
            statusWaiting = resolved.statusWaiting,
            statusError = resolved.statusError,
            statusPermission = resolved.statusPermission,
            statusIdle = resolved.statusIdle,
            statusUnread = resolved.statusUnread,
        )
    } else {
        // Without a dynamic scheme the chosen palette is used unchanged.
        resolved
    }

    // Derive a Material 3 colour scheme from the final colours so Material
    // widgets match the palette.
    val materialColorScheme = if (darkMode) {
        // Each container role is its colour at 14% alpha, so it tints whatever lies beneath; the
        // scrim is surface0 at 60%. In dark mode inverseSurface is surface4 with foreground text.
        darkColorScheme(
            primary = finalColors.accent,
            onPrimary = finalColors.accentForeground,
            primaryContainer = finalColors.accent.copy(alpha = 0.14f),
            onPrimaryContainer = finalColors.accent,
            inversePrimary = finalColors.accentBright,
            secondary = finalColors.secondary,
            onSecondary = finalColors.surface0,
            secondaryContainer = finalColors.secondary.copy(alpha = 0.14f),
            onSecondaryContainer = finalColors.secondary,
            tertiary = finalColors.secondary,
            onTertiary = finalColors.surface0,
            tertiaryContainer = finalColors.secondary.copy(alpha = 0.14f),
            onTertiaryContainer = finalColors.secondary,
            background = finalColors.surface0,
            onBackground = finalColors.foreground,
            surface = finalColors.surface1,
            onSurface = finalColors.foreground,
            surfaceVariant = finalColors.surface2,
            onSurfaceVariant = finalColors.foregroundMuted,
            inverseSurface = finalColors.surface4,
            inverseOnSurface = finalColors.foreground,
            error = finalColors.destructive,
            onError = finalColors.surface0,
            errorContainer = finalColors.destructive.copy(alpha = 0.14f),
            onErrorContainer = finalColors.destructive,
            outline = finalColors.border,
            outlineVariant = finalColors.border,
            scrim = finalColors.surface0.copy(alpha = 0.6f),
            surfaceBright = finalColors.surface2,
            surfaceContainer = finalColors.surface1,
            surfaceContainerHigh = finalColors.surface2,
            surfaceContainerHighest = finalColors.surface3,
            surfaceContainerLow = finalColors.surface1,
            surfaceContainerLowest = finalColors.surface0,
            surfaceDim = finalColors.surface0,
        )
    } else {
        // Differs from the dark mapping in inversePrimary (accent rather than accentBright), the
        // inverse pair (foreground behind surface0 text), surfaceBright and surfaceContainerLowest
        // (surface1) and surfaceDim (surface4).
        lightColorScheme(
            primary = finalColors.accent,
            onPrimary = finalColors.accentForeground,
            primaryContainer = finalColors.accent.copy(alpha = 0.14f),
            onPrimaryContainer = finalColors.accent,
            inversePrimary = finalColors.accent,
            secondary = finalColors.secondary,
            onSecondary = finalColors.surface0,
            secondaryContainer = finalColors.secondary.copy(alpha = 0.14f),
            onSecondaryContainer = finalColors.secondary,
            tertiary = finalColors.secondary,
            onTertiary = finalColors.surface0,
            tertiaryContainer = finalColors.secondary.copy(alpha = 0.14f),
            onTertiaryContainer = finalColors.secondary,
            background = finalColors.surface0,
            onBackground = finalColors.foreground,
            surface = finalColors.surface1,
            onSurface = finalColors.foreground,
            surfaceVariant = finalColors.surface2,
            onSurfaceVariant = finalColors.foregroundMuted,
            inverseSurface = finalColors.foreground,
            inverseOnSurface = finalColors.surface0,
            error = finalColors.destructive,
            onError = finalColors.surface0,
            errorContainer = finalColors.destructive.copy(alpha = 0.14f),
            onErrorContainer = finalColors.destructive,
            outline = finalColors.border,
            outlineVariant = finalColors.border,
            scrim = finalColors.surface0.copy(alpha = 0.6f),
            surfaceBright = finalColors.surface1,
            surfaceContainer = finalColors.surface1,
            surfaceContainerHigh = finalColors.surface2,
            surfaceContainerHighest = finalColors.surface3,
            surfaceContainerLow = finalColors.surface1,
            surfaceContainerLowest = finalColors.surface1,
            surfaceDim = finalColors.surface4,
        )
    }

    // Material 3 type scale with every font size scaled relative to a 16 sp body.
    val scale = textZoomPercent / 16.0f
    // The default Typography supplies font family, weight, line height and letter spacing; only
    // fontSize is replaced in the copies below, so line heights keep their defaults.
    val baseTypography = Typography()
    // Worked numbers: textZoomPercent 16 gives scale 1.0 and the literal sizes (bodyLarge 16 sp);
    // 20 gives 1.25, so bodyLarge becomes 20 sp and labelSmall 13.75 sp; 0 makes every size 0 sp.
    val typography = Typography(
        displayLarge = baseTypography.displayLarge.copy(fontSize = (57 * scale).sp),
        displayMedium = baseTypography.displayMedium.copy(fontSize = (45 * scale).sp),
        displaySmall = baseTypography.displaySmall.copy(fontSize = (36 * scale).sp),
        headlineLarge = baseTypography.headlineLarge.copy(fontSize = (32 * scale).sp),
        headlineMedium = baseTypography.headlineMedium.copy(fontSize = (28 * scale).sp),
        headlineSmall = baseTypography.headlineSmall.copy(fontSize = (24 * scale).sp),
        titleLarge = baseTypography.titleLarge.copy(fontSize = (22 * scale).sp),
        titleMedium = baseTypography.titleMedium.copy(fontSize = (16 * scale).sp),
        titleSmall = baseTypography.titleSmall.copy(fontSize = (14 * scale).sp),
        bodyLarge = baseTypography.bodyLarge.copy(fontSize = (16 * scale).sp),
        bodyMedium = baseTypography.bodyMedium.copy(fontSize = (14 * scale).sp),
        bodySmall = baseTypography.bodySmall.copy(fontSize = (12 * scale).sp),
        labelLarge = baseTypography.labelLarge.copy(fontSize = (14 * scale).sp),
        labelMedium = baseTypography.labelMedium.copy(fontSize = (12 * scale).sp),
        labelSmall = baseTypography.labelSmall.copy(fontSize = (11 * scale).sp),
    )

    val view = LocalView.current
    // isInEditMode is true inside IDE layout previews, where the view has no real Activity window,
    // so bar styling is skipped there.
    if (!view.isInEditMode) {
        // Match the system bars to the painted theme.
        SideEffect {
            // SideEffect runs after every successful composition, so the bars follow theme
            // changes. The view's context must be the Activity itself for this cast to succeed.
            val window = (view.context as Activity).window
            // Both bars use surface0, the same colour both Material schemes use as background.
            window.statusBarColor = finalColors.surface0.toArgb()
            window.navigationBarColor = finalColors.surface0.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // A light appearance draws dark icons. It is set only when darkMode is false, so
                // the icons contrast with surface0.
                isAppearanceLightStatusBars = !darkMode
                isAppearanceLightNavigationBars = !darkMode
            }
        }
    }

    // ColorSchemeLocal is a static local, so a new finalColors recomposes the whole content rather
    // than only its readers. Code outside any AppTheme reads ThemePalettes.Default.
    CompositionLocalProvider(
        // Expose ThemeColors so composables use ColorSchemeLocal.current directly.
        ColorSchemeLocal provides finalColors,
        // Default content colour for Material components.
        LocalContentColor provides materialColorScheme.onSurface,
    ) {
        // Nested inside the provider so Material components see materialColorScheme and the scaled
        // typography, while the locals provided above stay visible to content.
        MaterialTheme(
            colorScheme = materialColorScheme,
            typography = typography,
            content = content,
        )
    }
}
