package ie.velledex.ui.theme

import androidx.compose.ui.graphics.Color

/** App-specific colours. */
data class ForagingColors(
    val seasonOn: Color,
    val seasonPeak: Color,
    val seasonOff: Color,
    val thisMonth: Color,
    val leaf: Color,
    val flower: Color,
    val berry: Color,
    val nut: Color,
    val seaweed: Color,
    val bulb: Color,
)
