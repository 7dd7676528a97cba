/*
 * Shared Compose pieces for plant screens: category icons and colours, a photo tile that loads its
 * bitmap in the background, a twelve-cell season strip with its legend, text pills, titled section
 * cards, bullet lists and a close button that asks for confirmation. Colours are read from
 * LocalForagingColors or MaterialTheme each time a piece is composed. PlantPhoto and the Plant
 * overload of MonthStrip read a Plant's category, photo path, months and peak fields. pickNowText
 * is the one plain function here; it turns a plant and a month into the phrase a caller can show.
 * CloseAppButton keeps its own dialog state and calls the caller's onClose only after the user
 * confirms.
 */
package ie.velledex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.Grass
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ie.velledex.data.Category
import ie.velledex.data.MONTH_NAMES
import ie.velledex.data.Plant
import ie.velledex.data.PlantRepository
import ie.velledex.ui.theme.LocalForagingColors

// ===== Category iconography =====================================================

fun Category.icon(): ImageVector = when (this) {
    // The when has no else branch, so every Category value must be listed; a new value won't
    // compile until it gets an icon here and a colour in tint below.
    Category.LEAF -> Icons.Filled.Eco
    Category.FLOWER -> Icons.Filled.LocalFlorist
    Category.BERRY -> Icons.Filled.Grain
    Category.NUT -> Icons.Filled.Spa
    Category.SEAWEED -> Icons.Filled.Waves
    Category.BULB -> Icons.Filled.Grass
}

@Composable
fun Category.tint(): Color {
    // Reading a composition local is why tint must be @Composable, while icon can be called
    // anywhere.
    val c = LocalForagingColors.current
    return when (this) {
        Category.LEAF -> c.leaf
        Category.FLOWER -> c.flower
        Category.BERRY -> c.berry
        Category.NUT -> c.nut
        Category.SEAWEED -> c.seaweed
        Category.BULB -> c.bulb
    }
}

// ===== Plant photo ================================================================

/**
 * Shows a plant's photo once it has loaded, otherwise a category icon tile.
 * Pass a modifier to size it.
 */
@Composable
fun PlantPhoto(
    plant: Plant,
    modifier: Modifier = Modifier,
    path: String? = plant.mainPhoto,
    thumbnail: Boolean = false,
    corner: Dp = 16.dp,
    contentDescription: String? = plant.name,
) {
    // The context is captured during composition so the loading coroutine can pass it to
    // PlantRepository.photo.
    val context = LocalContext.current
    // The producer starts again whenever path or thumbnail changes, but the held value is not
    // reset, so the previous bitmap stays on screen until the new load assigns its result.
    val image by produceState<ImageBitmap?>(null, path, thumbnail) {
        // A null path skips loading and sets the value to null, which shows the icon tile;
        // thumbnail requests pass 4 and full requests pass 1.
        value = path?.let { PlantRepository.photo(context, it, if (thumbnail) 4 else 1) }
    }
    // The category is resolved once and used for both the icon and the background tint.
    val cat = Category.of(plant.category)
    // The clip rounds the photo and the tile alike, and the 14% tint shows behind the icon while
    // nothing has loaded.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(corner))
            .background(cat.tint().copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        // Copying the delegated state into a local lets the null check smart-cast it to
        // ImageBitmap.
        val img = image
        if (img != null) {
            // Crop fills the whole box and trims any overflow rather than leaving bars at the
            // sides.
            Image(
                bitmap = img,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The icon has no content description; only the loaded image carries
            // contentDescription.
            Icon(
                cat.icon(),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = cat.tint(),
            )
        }
    }
}

// ===== 12-month season strip =====================================================

/** A 12-cell month strip. In-season months are tinted; peak months stronger; the current
 *  month gets an outline. [large] swaps the bare tick cells for month-labelled cells (and a
 *  taller height). */
@Composable
fun MonthStrip(
    plant: Plant,
    currentMonth: Int,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) = MonthStrip(plant.months, plant.peak, currentMonth, modifier, large)

/** Same strip, taking the in-season and peak months directly. The strip exposes the
 *  in-season month names as its content description. */
@Composable
fun MonthStrip(
    months: List<Int>,
    peak: List<Int>,
    currentMonth: Int,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    val c = LocalForagingColors.current
    // The filter keeps out-of-range months from indexing past MONTH_NAMES; for months [3, 4, 13]
    // only the names at indexes 2 and 3 are joined, with ", " between them.
    val desc = "In season: " + months.filter { it in 1..12 }.joinToString { MONTH_NAMES[it - 1] }
    Row(
        modifier = modifier.semantics { contentDescription = desc },
        horizontalArrangement = Arrangement.spacedBy(if (large) 4.dp else 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Exactly twelve cells are drawn; any value in months or peak outside 1..12 matches no
        // cell and is ignored.
        for (m in 1..12) {
            val isPeak = peak.contains(m)
            val onSeason = months.contains(m)
            // Peak is checked first, so a month listed in peak but not in months still gets the
            // peak colour.
            val bg = when {
                isPeak -> c.seasonPeak
                onSeason -> c.seasonOn
                else -> c.seasonOff
            }
            val shape = RoundedCornerShape(if (large) 6.dp else 2.dp)
            // weight(1f) shares the row's width equally among the twelve cells.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(if (large) 34.dp else 6.dp)
                    .clip(shape)
                    .background(bg)
                    // Current month gets an outline.
                    .then(if (m == currentMonth) Modifier.border(2.dp, c.thisMonth, shape) else Modifier),
                contentAlignment = Alignment.Center,
            ) {
                // Month initial on the large strip; the full names are in the strip's
                // contentDescription above.
                if (large) {
                    // The initial's colour follows the cell background: onPrimary on peak cells,
                    // onSurface on in-season cells and onSurfaceVariant on the rest.
                    Text(
                        text = MONTH_NAMES[m - 1].take(1),
                        color = if (isPeak) MaterialTheme.colorScheme.onPrimary
                        else if (onSeason) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The legend uses the same colour fields as MonthStrip, so changing a season colour in the theme
 * updates both.
 */
@Composable
fun SeasonLegend() {
    val c = LocalForagingColors.current
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        LegendItem(c.seasonPeak, "Best")
        LegendItem(c.seasonOn, "In season")
        // The transparent swatch with an outline matches how the current-month cell is marked.
        LegendItem(Color.Transparent, "This month", outline = c.thisMonth)
    }
}

/**
 * When outline is given, the border is drawn with the same 3dp rounded shape as the clip, so it
 * follows the swatch's corners.
 */
@Composable
private fun LegendItem(color: Color, label: String, outline: Color? = null) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(color)
                .then(if (outline != null) Modifier.border(2.dp, outline, RoundedCornerShape(3.dp)) else Modifier),
        )
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// ===== Pills ======================================================================

@Composable
fun Pill(text: String, container: Color, content: Color) {
    // The label is uppercased, so "Now" shows as "NOW".
    Surface(shape = RoundedCornerShape(6.dp), color = container, contentColor = content) {
        Text(
            text = text.uppercase(),
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * The parts in season in [month] as one phrase with its first letter capitalised
 * (e.g. "Bulbs, stems"), or null when nothing is in season.
 */
fun pickNowText(plant: Plant, month: Int): String? {
    // For example, parts ["Bulbs", "Stems"] become "bulbs, stems" and then "Bulbs, stems".
    val parts = plant.partsInSeason(month)
    // Returning null for an empty list lets callers skip the phrase instead of showing an empty
    // string.
    if (parts.isEmpty()) return null
    // Lowercasing the whole phrase first means only its first letter ends up capitalised.
    val list = parts.joinToString(", ").lowercase()
    return list.replaceFirstChar { it.uppercase() }
}

/** A "Now" pill in the theme's secondary container colours. */
@Composable
fun InSeasonPill() {
    Pill("Now", MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer)
}

// ===== Section card ===============================================================

@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so the card always spans its parent's
    // width.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // The content goes inside the same Column, so its children stack below the title with
            // 12dp spacing.
            content()
        }
    }
}

@Composable
fun BulletList(items: List<String>, numbered: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The index starts at 0, which is why numbered lists print i + 1 and begin at "1.".
        items.forEachIndexed { i, item ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Text(
                    if (numbered) "${i + 1}." else "•",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // weight(1f) gives the item text the remaining width so it wraps, while the marker
                // stays aligned to the top of the first line.
                Text(item, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            }
        }
    }
}

// ===== Close-app control (close icon + confirm dialog) ============================

/**
 * A close "×" [IconButton]. Tapping it opens a confirmation dialog; confirming invokes [onClose].
 */
@Composable
fun CloseAppButton(onClose: () -> Unit) {
    // remember has no key, so the dialog flag belongs to this button instance and resets if the
    // button leaves the composition.
    var asking by remember { mutableStateOf(false) }
    IconButton(onClick = { asking = true }) {
        Icon(Icons.Filled.Close, contentDescription = "Close app")
    }
    // The dialog is emitted only while asking is true.
    if (asking) {
        // Dismissing by tapping outside or pressing back and tapping Cancel both just clear the
        // flag; OK clears it before calling onClose, so the dialog is already closed when the
        // caller's action runs.
        AlertDialog(
            onDismissRequest = { asking = false },
            title = { Text("Close the app?") },
            text = { Text("Are you sure you want to close Foraging Ireland? Thanks for using the app!") },
            confirmButton = {
                TextButton(onClick = {
                    asking = false
                    onClose()
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { asking = false }) { Text("Cancel") }
            },
        )
    }
}
