/*
 * Lets the user take or browse to a photo and shows what identifier makes of it. Both paths hand a
 * Uri to the local identify helper, which decodes it, shows it and stores the IdResult. Taking a
 * photo needs a folder choice. With none set, the tap is parked in pending and the folder dialog
 * opens, and choosing a folder calls chosen, which starts the camera. After a camera photo is
 * identified, it is saved to the chosen folder.
 */
package ie.velledex.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import ie.velledex.data.Category
import ie.velledex.data.PhotoFolder
import ie.velledex.data.Plant
import ie.velledex.identify.IdResult
import ie.velledex.identify.PlantIdentifier
import ie.velledex.ui.components.BulletList
import ie.velledex.ui.components.SectionCard
import ie.velledex.ui.components.icon
import kotlinx.coroutines.launch

/**
 * A photo from the camera or from Browse, run through [identifier]. A camera photo is kept in the
 * chosen folder, which is asked for first when there is none.
 */
@Composable
fun IdentifyScreen(
    plants: List<Plant>,
    identifier: PlantIdentifier,
    onOpenPlant: (Plant) -> Unit,
    onOpenCategory: (Category) -> Unit,
    contentPadding: PaddingValues,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The choice is read from PhotoFolder only on first composition. After that, only chosen and
    // Forget keep it in step with what is stored.
    var choice by remember { mutableStateOf(PhotoFolder.current(context)) }
    // Pending.CAMERA marks a Take photo tap that is waiting for a folder. Every way out of the
    // folder dialog resets it to NONE, except the tree picker, which resets it when it returns.
    var pending by rememberSaveable { mutableStateOf(Pending.NONE) }
    var askingFolder by remember { mutableStateOf(false) }
    // Saved, so the capture is still known if the activity is recreated while the camera runs.
    var capture by rememberSaveable { mutableStateOf<Uri?>(null) }
    // photo and result use plain remember, so they are lost if the activity is recreated. Only
    // pending and capture survive.
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    var result by remember { mutableStateOf<IdResult?>(null) }
    var saveNote by remember { mutableStateOf<String?>(null) }

    // Clearing result before the identifier runs makes the result area show a spinner instead of
    // the previous answer. An unreadable photo becomes Failed without calling the identifier.
    suspend fun identify(uri: Uri) {
        val bitmap = PhotoFolder.decode(context, uri)
        photo = bitmap
        result = null
        result = if (bitmap == null) IdResult.Failed("The photo couldn't be read.") else identifier.identify(bitmap, plants)
    }

    // taken is false when the user backs out of the camera, and then nothing happens. capture is
    // read from saved state so the Uri is still known.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = capture
        if (taken && uri != null) scope.launch {
            saveNote = null
            identify(uri)
            // The choice is copied once, so the message names the same folder that was passed to
            // save.
            val target = choice
            // The temporary capture is deleted only when save returns non-null. A failed save
            // leaves the camera's file where it is.
            saveNote = if (PhotoFolder.save(context, uri, target) != null) {
                PhotoFolder.deleteCapture(context, uri)
                "Photo saved to ${PhotoFolder.label(target)}."
            } else {
                "The photo couldn't be saved to ${PhotoFolder.label(target)}."
            }
        }
    }

    fun takePhoto() {
        val uri = PhotoFolder.newCaptureUri(context)
        // The Uri is stored before launching so the result callback can find it.
        capture = uri
        camera.launch(uri)
    }

    // Once a folder is chosen, a camera photo that waited for it goes ahead.
    fun chosen(newChoice: PhotoFolder.Choice) {
        choice = newChoice
        // takePhoto runs only if a camera tap was waiting. A folder change made through Change
        // only updates the choice.
        if (pending == Pending.CAMERA) takePhoto()
        pending = Pending.NONE
    }

    // A cancelled picker returns null, which drops any waiting camera request. Otherwise the tree
    // goes to PhotoFolder.useCustom, and the Choice it returns is applied through chosen.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { tree ->
        if (tree != null) chosen(PhotoFolder.useCustom(context, tree)) else pending = Pending.NONE
    }

    val browse = rememberLauncherForActivityResult(PhotoFolder.OpenImage()) { uri ->
        if (uri != null) scope.launch { saveNote = null; identify(uri) }
    }

    Column(
        modifier = Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = {
                if (choice == PhotoFolder.Choice.NotSet) {
                    pending = Pending.CAMERA
                    askingFolder = true
                } else {
                    takePhoto()
                }
            }) {
                Icon(Icons.Filled.CameraAlt, contentDescription = null)
                Text("Take photo", modifier = Modifier.padding(start = 8.dp))
            }
            OutlinedButton(onClick = { browse.launch(PhotoFolder.browseStart(choice)) }) {
                Icon(Icons.Filled.PhotoLibrary, contentDescription = null)
                Text("Browse…", modifier = Modifier.padding(start = 8.dp))
            }
        }
        SectionCard("Photo folder") {
            Text(PhotoFolder.label(choice), style = MaterialTheme.typography.bodyLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { askingFolder = true }) { Text("Change") }
                if (choice != PhotoFolder.Choice.NotSet) {
                    // Forget clears both the stored choice and the local state, so the next Take
                    // photo asks for a folder again.
                    TextButton(onClick = {
                        PhotoFolder.reset(context)
                        choice = PhotoFolder.Choice.NotSet
                    }) { Text("Forget") }
                }
            }
        }
        saveNote?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        photo?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Photo to identify",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(220.dp),
            )
        }
        when (val r = result) {
            // A null result with a photo means identification is running. With no photo, nothing
            // has been picked yet, so nothing shows.
            null -> if (photo != null) CircularProgressIndicator()
            is IdResult.Match -> SectionCard(r.name) {
                if (r.latin.isNotBlank()) Text(r.latin, fontStyle = FontStyle.Italic)
                Text(r.confidence.label, style = MaterialTheme.typography.labelLarge)
                if (r.reasons.isNotEmpty()) {
                    Text("Why", style = MaterialTheme.typography.titleSmall)
                    BulletList(r.reasons)
                }
                if (r.checkNext.isNotEmpty()) {
                    Text("Check next", style = MaterialTheme.typography.titleSmall)
                    BulletList(r.checkNext)
                }
                if (r.alternatives.isNotEmpty()) {
                    Text("Could also be", style = MaterialTheme.typography.titleSmall)
                    BulletList(r.alternatives)
                }
                // The Open button appears only when the match's plantId is the id of one of
                // plants.
                plants.firstOrNull { it.id == r.plantId }?.let { p ->
                    Button(onClick = { onOpenPlant(p) }) { Text("Open ${p.name}") }
                }
            }
            IdResult.NotAPlant -> Text(
                "That doesn't look like a plant. Try a closer photo of its leaves or flowers.",
                style = MaterialTheme.typography.bodyLarge,
            )
            IdResult.NotConnected -> SectionCard("Identification isn't connected") {
                Text("Browse the guide by category instead:", style = MaterialTheme.typography.bodyLarge)
                // Offers one button per category so the user can browse instead.
                Category.entries.forEach { cat ->
                    OutlinedButton(onClick = { onOpenCategory(cat) }, modifier = Modifier.fillMaxWidth()) {
                        Icon(cat.icon(), contentDescription = null)
                        Text(cat.label, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
            is IdResult.Failed -> Text(r.message, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.error)
        }
    }

    if (askingFolder) {
        AlertDialog(
            onDismissRequest = { askingFolder = false; pending = Pending.NONE },
            title = { Text("Where should photos be kept?") },
            text = {
                Column {
                    TextButton(onClick = { askingFolder = false; chosen(PhotoFolder.useDefault(context)) }) {
                        Text(PhotoFolder.DEFAULT_LABEL)
                    }
                    // The picker opens with no starting folder. pending stays as it is until the
                    // picker's result reaches folderPicker.
                    TextButton(onClick = { askingFolder = false; folderPicker.launch(null) }) {
                        Text("Choose a folder…")
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { askingFolder = false; pending = Pending.NONE }) { Text("Cancel") }
            },
        )
    }
}
