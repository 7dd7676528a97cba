/*
 * Shows the plants that are in season in a chosen month, as a scrolling list with the month picker
 * at the top. SeasonScreen holds the chosen month and splits the in-season plants into a peak
 * group and a remaining group. SeasonPicker holds no state of its own: it draws the month it is
 * given and reports every change through onChange, which SeasonScreen writes back into its saved
 * month. Months run from 1 to 12.
 */
package ie.velledex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ie.velledex.data.MONTH_NAMES
import ie.velledex.data.Plant
import ie.velledex.ui.components.Pill

/** Plants in season for the month being viewed, those at their peak listed first. */
@Composable
fun SeasonScreen(
    plants: List<Plant>,
    currentMonth: Int,
    onOpen: (Plant) -> Unit,
    contentPadding: PaddingValues,
) {
    // The starting value is read only on first composition, so a later change to currentMonth does
    // not move the viewed month. The value is saved, so it survives recreation such as rotation.
    var month by rememberSaveable { mutableIntStateOf(currentMonth) }
    val inSeason = plants.filter { it.inSeason(month) }
    // best and also filter inSeason with the same predicate, one keeping matches and one dropping
    // them, so together they split it into two groups.
    val best = inSeason.filter { it.isPeak(month) }
    val also = inSeason.filterNot { it.isPeak(month) }

    // The top and bottom padding add the caller's insets to fixed gaps.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp, end = 16.dp,
            top = contentPadding.calculateTopPadding() + 8.dp,
            bottom = contentPadding.calculateBottomPadding() + 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The count covers both groups, not only the peak one.
        item(key = "picker") { SeasonPicker(month, currentMonth, inSeason.size) { month = it } }
        if (best.isNotEmpty()) {
            item(key = "best-h") { GroupHeading(BestGroupHeading()) }
            // The "b-" and "a-" prefixes keep each plant key distinct from the heading keys and
            // from the other group's keys.
            items(best, key = { "b-${it.id}" }) { PlantItem(it, month, onOpen) }
        }
        if (also.isNotEmpty()) {
            item(key = "also-h") { GroupHeading(AlsoGroupHeading()) }
            items(also, key = { "a-${it.id}" }) { PlantItem(it, month, onOpen) }
        }
        // This shows only when both groups are empty, so it never appears next to a heading.
        if (inSeason.isEmpty()) {
            item { EmptySeasonMessage() }
        }
    }
}

@Composable
private fun GroupHeading(text: String) = Text(
    text,
    style = MaterialTheme.typography.titleMedium,
    color = MaterialTheme.colorScheme.primary,
    modifier = Modifier.padding(start = 4.dp, top = 10.dp),
)

/** The month being viewed, previous / next (December and January wrap), and how many plants are
 *  in season; this month is marked, and another month offers a way back to it. */
@Composable
fun SeasonPicker(month: Int, currentMonth: Int, count: Int, onChange: (Int) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Going back from January (1) gives December (12); any other month drops by one.
            IconButton(onClick = { onChange(if (month == 1) 12 else month - 1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
            }
            // The name is read at month - 1, so month must be between 1 and 12.
            Text(
                MONTH_NAMES[month - 1],
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            // Going forward from December (12) gives January (1).
            IconButton(onClick = { onChange(if (month == 12) 1 else month + 1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "$count in season",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The marker appears only when the viewed month is the current one. Otherwise the
            // button sends currentMonth through onChange, which resets the viewed month.
            if (month == currentMonth) {
                Pill("This month", MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer)
            } else {
                TextButton(onClick = { onChange(currentMonth) }) { Text("Back to this month") }
            }
        }
    }
}

/**
 * This text heads the peak group, and AlsoGroupHeading heads the remaining group.
 */
fun BestGroupHeading() = "At their best"

fun AlsoGroupHeading() = "Also in season"

/**
 * SeasonScreen shows this message only when no plant is in season in the viewed month.
 */
@Composable
fun EmptySeasonMessage() = EmptyListMessage("Nothing in this guide is in season this month. Try another month.")
