/*
 * Shows the searchable, filterable plant list, plus the empty-list note and plant row reused by
 * the In season tab. The filter state belongs to the caller. Each control builds a changed copy of
 * filter and passes it to onFilterChange, and the shown list is recomputed from plants on every
 * recomposition. The search box and chip row are lazy items at the top, so they scroll away with
 * the list.
 */
package ie.velledex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ie.velledex.data.Category
import ie.velledex.data.Plant
import ie.velledex.ui.components.InSeasonPill
import ie.velledex.ui.components.MonthStrip
import ie.velledex.ui.components.PlantPhoto
import ie.velledex.ui.components.icon
import ie.velledex.ui.components.pickNowText

/** The plants A–Z, narrowed by the search text, a category and "in season now". */
@Composable
internal fun PlantListScreen(
    plants: List<Plant>,
    month: Int,
    filter: ListFilter,
    onFilterChange: (ListFilter) -> Unit,
    onOpenPlant: (Plant) -> Unit,
    contentPadding: PaddingValues,
) {
    // Only the matching uses the trimmed query. The text field keeps the raw text, so a typed
    // space isn't swallowed.
    val query = filter.query.trim()
    // All three conditions must hold, and plants keep the order they were given in. For example,
    // query " sorrel " with no category and the in-season filter off keeps every plant whose
    // English, Irish or Latin name contains "sorrel" in any letter case.
    val shown = plants.filter { p ->
        (query.isEmpty() || listOf(p.name, p.irish, p.latin).any { it.contains(query, ignoreCase = true) }) &&
            (filter.category == null || Category.of(p.category) == filter.category) &&
            (!filter.inSeasonOnly || p.inSeason(month))
    }

    // Top and bottom add the caller's insets to small gaps. Start and end ignore the insets and
    // use a flat 16dp.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp, end = 16.dp,
            top = contentPadding.calculateTopPadding() + 8.dp,
            bottom = contentPadding.calculateBottomPadding() + 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The fixed keys keep the header items apart from plant rows, which are keyed by plant id.
        // LazyColumn throws if two plants share an id.
        item(key = "search") {
            OutlinedTextField(
                value = filter.query,
                onValueChange = { onFilterChange(filter.copy(query = it)) },
                placeholder = { Text("Search plants") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item(key = "chips") {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // Toggles the in-season filter, leaving the query and category as they are.
                    FilterChip(
                        selected = filter.inSeasonOnly,
                        onClick = { onFilterChange(filter.copy(inSeasonOnly = !filter.inSeasonOnly)) },
                        label = { Text("In season now") },
                    )
                }
                item {
                    // All is selected exactly when no category is set. Tapping a category chip
                    // that is already selected keeps it selected rather than clearing it.
                    FilterChip(
                        selected = filter.category == null,
                        onClick = { onFilterChange(filter.copy(category = null)) },
                        label = { Text("All") },
                    )
                }
                items(Category.entries) { cat ->
                    FilterChip(
                        selected = filter.category == cat,
                        onClick = { onFilterChange(filter.copy(category = cat)) },
                        label = { Text(cat.label) },
                        leadingIcon = { Icon(cat.icon(), contentDescription = null, modifier = Modifier.size(18.dp)) },
                    )
                }
            }
        }
        items(shown, key = { it.id }) { PlantItem(it, month, onOpenPlant) }
        // The note sits after the zero plant rows, so it appears below the search box and chips.
        if (shown.isEmpty()) {
            item { EmptyListMessage("No plants match. Try another search or category.") }
        }
    }
}

/** A centred note in place of an empty list, shared by the Plants and In season tabs. */
@Composable
fun EmptyListMessage(text: String) = Text(
    text,
    style = MaterialTheme.typography.bodyLarge,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    textAlign = TextAlign.Center,
    modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
)

/** One plant's row, shared by the Plants and In season tabs; tapping it calls [onOpen]. */
@Composable
fun PlantItem(plant: Plant, month: Int, onOpen: (Plant) -> Unit) {
    // Surface's onClick makes the whole card one tap target for opening the plant.
    Surface(
        onClick = { onOpen(plant) },
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlantPhoto(plant, Modifier.size(64.dp), thumbnail = true, corner = 12.dp, contentDescription = null)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(plant.name, style = MaterialTheme.typography.titleMedium)
                if (plant.irish.isNotBlank()) {
                    Text(plant.irish, style = MaterialTheme.typography.bodySmall)
                }
                if (plant.latin.isNotBlank()) {
                    Text(plant.latin, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
                }
                // The pill row appears only when the plant is in season. pickNowText can add a
                // short note beside it, or return null to add nothing.
                if (plant.inSeason(month)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        InSeasonPill()
                        pickNowText(plant, month)?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
                    }
                }
                // Every row shows the normal-size month strip, whether or not the plant is in
                // season.
                MonthStrip(plant, month, Modifier.fillMaxWidth())
            }
        }
    }
}
