/*
 * Lays out one plant's full page inside the shared overlay frame. The header shows the first photo
 * with its credit, the names and the category. A warning banner follows when the plant is flagged
 * as having a toxic lookalike. Next come season strips for the whole plant and for each harvested
 * part. Text and list sections follow, each gated on its field being non-blank or non-empty. The
 * Season card and each recipe's card are always shown.
 */
package ie.velledex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import ie.velledex.data.Category
import ie.velledex.data.Plant
import ie.velledex.ui.components.BulletList
import ie.velledex.ui.components.MonthStrip
import ie.velledex.ui.components.Pill
import ie.velledex.ui.components.PlantPhoto
import ie.velledex.ui.components.SeasonLegend
import ie.velledex.ui.components.SectionCard
import ie.velledex.ui.components.icon
import ie.velledex.ui.components.tint

/** Everything [plant] holds that has a value; sections with nothing in them don't show. */
@Composable
fun PlantDetailScreen(plant: Plant, currentMonth: Int, onBack: () -> Unit, onClose: () -> Unit) {
    // Category.of maps the plant's stored category to the enum that supplies the icon, tint and
    // label.
    val cat = Category.of(plant.category)
    val body = MaterialTheme.typography.bodyLarge
    OverlayScreen(plant.name, onBack, onClose) {
        // The photo block appears only if the plant has at least one photo, and the credit shown
        // is the first photo's.
        plant.photos.firstOrNull()?.let { photo ->
            PlantPhoto(plant, Modifier.fillMaxWidth().height(220.dp))
            if (photo.credit.isNotBlank()) {
                Text("Photo: ${photo.credit}", style = MaterialTheme.typography.bodySmall)
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(plant.name, style = MaterialTheme.typography.headlineMedium)
            if (plant.irish.isNotBlank()) Text(plant.irish, style = MaterialTheme.typography.titleMedium)
            if (plant.latin.isNotBlank()) Text(plant.latin, style = body, fontStyle = FontStyle.Italic)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(cat.icon(), contentDescription = null, tint = cat.tint(), modifier = Modifier.size(18.dp))
                Text(cat.label, style = MaterialTheme.typography.labelLarge)
            }
        }
        // The banner follows plant.hasToxicLookalike alone. It is not worked out from the
        // lookalikes' isToxic flags below.
        if (plant.hasToxicLookalike) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            ) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Icon(Icons.Filled.Warning, contentDescription = null)
                    Text("It has a toxic lookalike. Check the lookalikes below before you pick.", style = body)
                }
            }
        }
        SectionCard("Season") {
            // The top strip uses the whole-plant overload at the large size. Each harvest below
            // passes its own months and peak, with the current month still marked.
            MonthStrip(plant, currentMonth, Modifier.fillMaxWidth(), large = true)
            SeasonLegend()
            plant.harvests.forEach { h ->
                Text(h.part.replaceFirstChar { it.uppercase() }, style = MaterialTheme.typography.titleSmall)
                MonthStrip(h.months, h.peak, currentMonth, Modifier.fillMaxWidth())
                if (h.note.isNotBlank()) Text(h.note, style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (plant.habitat.isNotBlank()) SectionCard("Habitat") { Text(plant.habitat, style = body) }
        if (plant.identify.isNotEmpty()) SectionCard("How to identify") { BulletList(plant.identify) }
        if (plant.lookalikes.isNotEmpty()) SectionCard("Lookalikes") {
            plant.lookalikes.forEach { l ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A lookalike with a blank photo path gets no thumbnail, and weight(1f) then
                    // lets its text column fill the row.
                    if (l.photo.isNotBlank()) {
                        // The lookalike's own path is drawn through PlantPhoto, with the plant
                        // passed alongside. The lookalike's name becomes the content description.
                        PlantPhoto(plant, Modifier.size(56.dp), path = l.photo, thumbnail = true, corner = 10.dp, contentDescription = l.name)
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(l.name, style = MaterialTheme.typography.titleSmall)
                            // Both branches show l.danger as the pill text. Toxic lookalikes get
                            // the error colours and the rest get the secondary container colours.
                            if (l.isToxic) {
                                Pill(l.danger, MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.onError)
                            } else {
                                Pill(l.danger, MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer)
                            }
                        }
                        if (l.tell.isNotBlank()) Text(l.tell, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        if (plant.parts.isNotBlank()) SectionCard("Parts used") { Text(plant.parts, style = body) }
        if (plant.benefits.isNotEmpty()) SectionCard("Benefits") { BulletList(plant.benefits) }
        if (plant.prepare.isNotEmpty()) SectionCard("How to prepare") { BulletList(plant.prepare) }
        // Every recipe gets its own card titled r.title, even when its time, ingredients and steps
        // are all empty.
        plant.recipes.forEach { r ->
            SectionCard(r.title) {
                if (r.time.isNotBlank()) Text(r.time, style = MaterialTheme.typography.labelLarge)
                if (r.ingredients.isNotEmpty()) {
                    Text("Ingredients", style = MaterialTheme.typography.titleSmall)
                    BulletList(r.ingredients)
                }
                if (r.steps.isNotEmpty()) {
                    Text("Method", style = MaterialTheme.typography.titleSmall)
                    // Steps are numbered in list order, while ingredients stay as plain bullets.
                    BulletList(r.steps, numbered = true)
                }
            }
        }
        if (plant.tips.isNotEmpty()) SectionCard("Tips") { BulletList(plant.tips) }
        if (plant.lore.isNotBlank()) SectionCard("Lore") { Text(plant.lore, style = body) }
    }
}
