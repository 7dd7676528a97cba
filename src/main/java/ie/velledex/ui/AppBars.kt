/*
 * Builds the main screen's chrome: the title, the top-bar action buttons and the bottom navigation
 * items. These functions hold no state of their own. topBarActions only ever sets the passed About
 * flag to true, and navigationItems reads and writes the passed tab index, so the caller decides
 * what those values show.
 */
package ie.velledex.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ie.velledex.R
import ie.velledex.ui.components.CloseAppButton

@Composable
fun ForagingTopBarTitle() {
    Text(stringResource(R.string.app_name))
}

/** About (sets [showAbout]) and the close-app ×. */
@Composable
fun topBarActions(showAbout: MutableState<Boolean>, onCloseApp: () -> Unit) {
    IconButton(onClick = { showAbout.value = true }) {
        Icon(Icons.Outlined.Info, contentDescription = "About")
    }
    CloseAppButton(onCloseApp)
}

/** One item a [Tab]; [tab] holds the selected entry's index. */
@Composable
fun RowScope.navigationItems(tab: MutableIntState) {
    // Selection is matched by enum ordinal, so the index in tab must be a Tab ordinal. Reordering
    // the Tab entries changes which index each tab gets.
    Tab.entries.forEach { t ->
        NavigationBarItem(
            selected = tab.intValue == t.ordinal,
            onClick = { tab.intValue = t.ordinal },
            icon = { Icon(t.icon, contentDescription = null) },
            label = { Text(t.label) },
        )
    }
}
