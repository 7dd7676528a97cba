/*
 * Defines the app's fixed light Material colour scheme and its own ForagingColors palette, and
 * provides both to content through ForagingTheme. Roles not set here, such as the error colours,
 * keep lightColorScheme's defaults. There is no dark scheme.
 */
package ie.velledex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

private val AppColorScheme = lightColorScheme(
    primary = Color(0xFF2E6B3F),
    onPrimary = Color.White,
    secondary = Color(0xFF56624B),
    secondaryContainer = Color(0xFFDCE9C8),
    onSecondaryContainer = Color(0xFF1D2A10),
    background = Color(0xFFF6F4EC),
    onBackground = Color(0xFF1B1C18),
    surface = Color.White,
    onSurface = Color(0xFF1B1C18),
    surfaceVariant = Color(0xFFE1E4D5),
    onSurfaceVariant = Color(0xFF44483D),
    outlineVariant = Color(0xFFC5C8BA),
)

private val AppForagingColors = ForagingColors(
    seasonOn = Color(0xFFA8D5A2),
    seasonPeak = Color(0xFF2E6B3F),
    seasonOff = Color(0xFFE4E2DA),
    thisMonth = Color(0xFFC2410C),
    leaf = Color(0xFF3E8E41),
    flower = Color(0xFFB4579B),
    berry = Color(0xFF6A2C70),
    nut = Color(0xFF8B5A2B),
    seaweed = Color(0xFF2A7F8F),
    bulb = Color(0xFFA0772B),
)

/**
 * The default is the same palette, so reads outside ForagingTheme still get these colours. Being
 * static, a changed value would recompose everything under the provider, not just the readers.
 */
val LocalForagingColors = staticCompositionLocalOf { AppForagingColors }

/** The app's Material colour scheme and its own [ForagingColors]. */
@Composable
fun ForagingTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalForagingColors provides AppForagingColors) {
        MaterialTheme(colorScheme = AppColorScheme, content = content)
    }
}
