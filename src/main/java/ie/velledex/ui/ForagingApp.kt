package ie.velledex.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ie.velledex.data.Plant
import ie.velledex.data.PlantRepository
import ie.velledex.identify.NotConnectedIdentifier
import ie.velledex.ui.screens.AboutScreen
import ie.velledex.ui.screens.DisclaimerDialog
import ie.velledex.ui.screens.IdentifyScreen
import ie.velledex.ui.screens.ListFilter
import ie.velledex.ui.screens.PlantDetailScreen
import ie.velledex.ui.screens.PlantListScreen
import ie.velledex.ui.screens.SeasonScreen
import ie.velledex.ui.screens.hasAcceptedDisclaimer
import ie.velledex.ui.screens.setAcceptedDisclaimer
import java.time.LocalDate

/**
 * The app's root. Holds the loaded plant list and the current month, and
 * wires navigation between three tabs and the shared Plant detail overlay.
 */
@Composable
fun ForagingApp(onCloseApp: () -> Unit) {
    val context = LocalContext.current
    // Loaded in a coroutine. A failure surfaces an error message instead of
    // crashing the app.
    val loadFailed = remember { mutableStateOf(false) }
    // Null means either still loading or failed. loadFailed tells the two cases apart.
    val plants by produceState<List<Plant>?>(initialValue = null) {
        value = try {
            PlantRepository.plants(context)
        } catch (e: Throwable) {
            // This is set before the null is returned, so the body shows the error text instead of
            // a spinner that never finishes.
            loadFailed.value = true
            null
        }
    }
    val tab = rememberSaveable { mutableIntStateOf(Tab.PLANTS.ordinal) }
    val openId = rememberSaveable { mutableStateOf<String?>(null) }
    // The last-opened plant. Unlike openId it is not cleared on close, so the
    // detail overlay still has content while it slides out.
    val lastId = rememberSaveable { mutableStateOf<String?>(null) }
    // The filter uses plain remember, not rememberSaveable, so it does not survive activity
    // recreation.
    val filter = remember { mutableStateOf(ListFilter()) }
    val showAbout = rememberSaveable { mutableStateOf(false) }
    // This is read from storage once, when first composed. After that, onAccept keeps the storage
    // and this state in step.
    val accepted = remember { mutableStateOf(hasAcceptedDisclaimer(context)) }
    // The month is 1–12 from java.time. It is computed once and is not refreshed while this
    // composition stays alive.
    val month = remember { LocalDate.now().monthValue }

    // `open` drives the detail overlay's visibility and the back handlers;
    // `last` is the plant the overlay renders.
    val library = plants
    // open is null while plants are still loading or failed to load, even if openId was restored.
    // In that case the overlay stays hidden. It is also null if no plant has that id.
    val open = library?.firstOrNull { it.id == openId.value }
    val last = library?.firstOrNull { it.id == lastId.value }

    // Intercept Back so an in-app overlay closes first:
    //  1. About screen → close.
    //  2. Plant detail → close detail (return to the tab it was opened from).
    //  3. Non-default tab → return to the Plants tab — only once no
    //     sub-screen is open, so Back inside About doesn't also return to Plants.
    //  4. Root (Plants, nothing open) → falls through to the system default.
    BackHandler(enabled = open == null && !showAbout.value && tab.intValue != Tab.PLANTS.ordinal) {
        tab.intValue = Tab.PLANTS.ordinal
    }
    // The three enable conditions never overlap, so at most one handler takes a Back press. The
    // About check here means Back closes About before a detail hidden under it.
    BackHandler(enabled = open != null && !showAbout.value) {
        openId.value = null
    }
    BackHandler(enabled = showAbout.value) {
        showAbout.value = false
    }

    // Box children draw in order, so the layers stack as scaffold, then detail, then About, then
    // the disclaimer on top.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(
            // Top bar in the background colour, with the About and close actions.
            topBar = {
                TopAppBar(
                    title = { ForagingTopBarTitle() },
                    actions = { topBarActions(showAbout, onCloseApp) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.background,
                    ),
                )
            },
            // Navigation bar on the surface colour.
            bottomBar = {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                ) { navigationItems(tab) }
            },
            // Paints the Scaffold body in the background colour.
            containerColor = MaterialTheme.colorScheme.background,
        ) { inner ->
            if (library == null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(inner)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    if (loadFailed.value) {
                        Text(
                            text = "The plant guide couldn't be loaded. Please reinstall the app.",
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        CircularProgressIndicator()
                    }
                }
            } else {
                // tab holds an index into Tab.entries.
                when (Tab.entries[tab.intValue]) {
                    // Opening a plant sets both ids. openId shows the overlay and lastId gives it
                    // content.
                    Tab.PLANTS -> PlantListScreen(
                        plants = library,
                        month = month,
                        filter = filter.value,
                        onFilterChange = { filter.value = it },
                        onOpenPlant = { p -> openId.value = p.id; lastId.value = p.id },
                        contentPadding = inner,
                    )
                    Tab.SEASON -> SeasonScreen(
                        plants = library,
                        currentMonth = month,
                        onOpen = { p -> openId.value = p.id; lastId.value = p.id },
                        contentPadding = inner,
                    )
                    // The new filter holds only the category, so any other filter settings are
                    // dropped. The list also switches to the Plants tab.
                    Tab.IDENTIFY -> IdentifyScreen(
                        plants = library,
                        identifier = NotConnectedIdentifier,
                        onOpenPlant = { p -> openId.value = p.id; lastId.value = p.id },
                        onOpenCategory = { cat ->
                            filter.value = ListFilter(category = cat)
                            tab.intValue = Tab.PLANTS.ordinal
                        },
                        contentPadding = inner,
                    )
                }
            }
        }

        // Plant detail slides in from the right, over the tab content. Driven by
        // `open` for visibility (null → gone); the interior renders `last`, which
        // is non-null whenever `open` is. AnimatedVisibility keeps the content in
        // the tree during its exit animation, so the plant stays shown while it
        // slides out after openId is cleared.
        AnimatedVisibility(
            visible = open != null,
            enter = slideInHorizontally(initialOffsetX = { it / 3 }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it / 3 }) + fadeOut(),
        ) {
            if (last != null) {
                // Keyed on the plant id so a different plant gets a fresh detail screen.
                key(last.id) {
                    // onBack clears only openId, which starts the exit animation. lastId keeps the
                    // plant on screen while it slides out.
                    PlantDetailScreen(
                        plant = last,
                        currentMonth = month,
                        onBack = { openId.value = null },
                        onClose = onCloseApp,
                    )
                }
            }
        }

        // About, opened from the top-bar action.
        AnimatedVisibility(
            visible = showAbout.value,
            enter = slideInHorizontally(initialOffsetX = { it / 3 }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it / 3 }) + fadeOut(),
        ) {
            AboutScreen(onBack = { showAbout.value = false }, onClose = onCloseApp)
        }

        // First-run disclaimer. Persisted: a user who already accepted never
        // sees it again.
        if (!accepted.value) {
            // The choice is persisted before the state flips, so the dialog is not shown on the
            // next launch.
            DisclaimerDialog(
                onAccept = {
                    setAcceptedDisclaimer(context)
                    accepted.value = true
                },
                onClose = onCloseApp,
            )
        }
    }
}
