/*
 * Pairs each of three tabs with a display label and icon; declaration order fixes each ordinal and
 * the order of values().
 */
package ie.velledex.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val label: String, val icon: ImageVector) {
    /**
     * The AutoMirrored icon flips horizontally in right-to-left layouts.
     */
    PLANTS("Plants", Icons.AutoMirrored.Filled.MenuBook),
    SEASON("In season", Icons.Filled.CalendarMonth),
    IDENTIFY("Identify", Icons.Filled.CameraAlt);
}
