/*
 * Builds the About page and the full-screen overlay frame that the About and plant detail pages
 * are laid into. AboutScreen loads the photo credits from the plant data in the background.
 * Credits start as an empty list, so the page draws at once and the Photos list fills in when
 * loading finishes. OverlayScreen supplies the top bar with back and close actions, and a padded
 * scrolling column for the content.
 */
package ie.velledex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ie.velledex.BuildConfig
import ie.velledex.R
import ie.velledex.data.PlantRepository
import ie.velledex.ui.components.BulletList
import ie.velledex.ui.components.CloseAppButton
import ie.velledex.ui.components.SectionCard

/** What the app is, its version, the photo credits and the safety message. */
@Composable
fun AboutScreen(onBack: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    // If loading the plants throws, runCatching leaves the credits empty rather than failing the
    // page. Otherwise every photo of every plant contributes its credit, blank credits are
    // dropped, and distinct keeps the first of any repeats. For example, two plants credited to
    // the same name list it once.
    val credits by produceState(emptyList<String>()) {
        value = runCatching { PlantRepository.plants(context) }.getOrDefault(emptyList())
            .flatMap { it.photos }
            .map { it.credit }
            .filter { it.isNotBlank() }
            .distinct()
    }
    OverlayScreen("About", onBack, onClose) {
        SectionCard(stringResource(R.string.app_name)) {
            Text(
                "A pocket guide to Ireland's wild food: what to pick, when it is in season, " +
                    "how to tell it from its lookalikes and how to use it.",
                style = MaterialTheme.typography.bodyLarge,
            )
            Text("Version ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodyMedium)
        }
        SectionCard("Photos") {
            Text("The plant photos are credited to:", style = MaterialTheme.typography.bodyLarge)
            BulletList(credits)
        }
        SectionCard("Safety") {
            Text(SAFETY_TEXT, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/** A full screen over the app: a top bar (back arrow, [title], the close-app ×) over a scrolling column. */
@Composable
internal fun OverlayScreen(
    title: String,
    onBack: () -> Unit,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { CloseAppButton(onClose) },
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content,
        )
    }
}
