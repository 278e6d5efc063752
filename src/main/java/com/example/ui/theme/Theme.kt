/*
 * Builds the app's Material 3 theme from two fixed color schemes, a shared shape set and
 * PrimeTypography. PrimeGATheme picks a scheme from the dark flag and wraps its content in
 * MaterialTheme. On a real device it also sets the status and navigation bar icon appearance to
 * match the chosen mode after each composition.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

/**
 * Dark scheme uses the 400 accent steps with navy on-colors; any role not listed keeps
 * darkColorScheme's default.
 */
private val PrimeDarkColorScheme = darkColorScheme(
    primary = PrimeCobalt400,
    onPrimary = PrimeNavy950,
    primaryContainer = PrimeNavy800,
    onPrimaryContainer = PrimeCobalt100,
    secondary = ImperialGold400,
    onSecondary = PrimeNavy950,
    secondaryContainer = Color(0xFF3C2B08),
    onSecondaryContainer = ImperialGold100,
    tertiary = Emerald500,
    onTertiary = PrimeNavy950,
    error = Crimson500,
    onError = Color.White,
    background = DarkBackground,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    outline = DarkOutline
)

/**
 * Light scheme uses the 500 accent steps with mostly white on-colors, though secondary keeps navy
 * text; roles not listed keep lightColorScheme defaults.
 */
private val PrimeLightColorScheme = lightColorScheme(
    primary = PrimeCobalt500,
    onPrimary = Color.White,
    primaryContainer = PrimeCobalt100,
    onPrimaryContainer = PrimeNavy900,
    secondary = ImperialGold500,
    onSecondary = PrimeNavy950,
    secondaryContainer = ImperialGold100,
    onSecondaryContainer = Color(0xFF422C00),
    tertiary = Emerald500,
    onTertiary = Color.White,
    error = Crimson500,
    onError = Color.White,
    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    outline = LightOutline
)

/**
 * Corner radii grow from 8 to 32 dp across the five size slots; a component using the medium slot
 * gets 16 dp corners.
 */
val PrimeShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp)
)

@Composable
fun PrimeGATheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme follows the system setting by default, but a caller passing darkTheme = true
    // always gets the dark scheme.
    val colorScheme = when {
        darkTheme -> PrimeDarkColorScheme
        else -> PrimeLightColorScheme
    }

    val view = LocalView.current
    // Skipped in layout previews, where the view is in edit mode and there is no real window to
    // style.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so switching modes applies the bar
        // appearance again.
        SideEffect {
            // The as? cast gives null when the context is not itself an Activity, and the bars are
            // then left unchanged.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                // Keep status bar icons color contrast visible based on theme
                val insetsController = WindowCompat.getInsetsController(window, view)
                // Light bar appearance means dark icons, so it is requested only for the light
                // scheme, and both bars follow the same flag.
                insetsController.isAppearanceLightStatusBars = !darkTheme
                insetsController.isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    // Only colorScheme varies with darkTheme; typography and shapes are the same in both modes.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = PrimeTypography,
        shapes = PrimeShapes,
        content = content
    )
}
